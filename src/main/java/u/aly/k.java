package u.aly;

import android.content.Context;

/**
 * Forwards every o call to a replaceable delegate, initially a j built on the application context;
 * one shared instance per process.
 */
public final class k implements o {

    private o a;
    private Context b;
    private static k c;

    private k(Context context) {
        b = context.getApplicationContext();
        a = new j(b);
    }

    /**
     * Returns null if no instance exists yet and the context is null; later calls ignore their
     * context and return the first instance.
     */
    public static synchronized k a(Context context) {
        if (c == null && context != null) {
            c = new k(context);
        }
        return c;
    }

    public void a(o delegate) {
        this.a = delegate;
    }

    public void a(com.umeng.analytics.onlineconfig.a_2 onlineConfigAgent) {
        if (onlineConfigAgent != null && a != null) {
            // Throws ClassCastException if the current delegate is not a c.
            onlineConfigAgent.a((com.umeng.analytics.onlineconfig.c) a);
        }
    }

    @Override
    public void a(final p request) {
        // The delegate is read when the task runs, not now, so a delegate swapped in meanwhile
        // receives the request.
        com.umeng.analytics.e.b(new com.umeng.analytics.f() {

            @Override
            public void a() {
                k.this.a.a(request);
            }

        });
    }

    @Override
    public void b(p request) {
        a.b(request);
    }

    @Override
    public void a() {
        com.umeng.analytics.e.b(new com.umeng.analytics.f() {

            @Override
            public void a() {
                k.this.a.a();
            }

        });
    }

    @Override
    public void b() {
        com.umeng.analytics.e.b(new com.umeng.analytics.f() {

            @Override
            public void a() {
                k.this.a.b();
            }

        });
    }

}
