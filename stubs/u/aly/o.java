package u.aly;

/**
 * Stand-in for Umeng analytics' u.aly.o: what k forwards and what its delegates implement.
 */
public interface o {

    void a(p request);

    void b(p request);

    void a();

    void b();
}
