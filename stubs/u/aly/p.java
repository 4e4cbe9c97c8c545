package u.aly;

/**
 * Stand-in for Umeng analytics' u.aly.p: a request handed to an o. It carries nothing here.
 */
public class p {
}
