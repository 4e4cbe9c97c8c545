/*
 * A process-wide singleton that forwards o calls to a replaceable delegate, which starts as a j
 * built from the application context. a(p), a() and b() wrap the delegate call in an f task passed
 * to com.umeng.analytics.e.b, while b(p) calls the delegate directly on the caller's thread.
 */
package u.aly;

import android.content.Context;

public final class k implements o {

    private o delegate;
    private Context appContext;
    private static k instance;

    private k(Context context) {
        appContext = context.getApplicationContext();
        delegate = new j(appContext);
    }

    /**
     * Returns null if first called with a null context; later calls ignore their context and
     * return the first instance.
     */
    public static synchronized k a(Context context) {
        if (instance == null && context != null) {
            instance = new k(context);
        }
        return instance;
    }

    public void a(o delegate) {
        this.delegate = delegate;
    }

    /**
     * The delegate is cast to onlineconfig.c, so a delegate of another type throws
     * ClassCastException here.
     */
    public void a(com.umeng.analytics.onlineconfig.a onlineConfigAgent) {
        if (onlineConfigAgent != null && delegate != null) {
            onlineConfigAgent.a((com.umeng.analytics.onlineconfig.c) delegate);
        }
    }

    @Override
    public void a(final p request) {
        com.umeng.analytics.e.b(new com.umeng.analytics.f() {

            @Override
            public void a() {
                // The delegate is read when the task runs, not when it is created, so a delegate
                // set later through a(o) receives pending calls.
                k.this.delegate.a(request);
            }

        });
    }

    @Override
    public void b(p request) {
        delegate.b(request);
    }

    @Override
    public void a() {
        com.umeng.analytics.e.b(new com.umeng.analytics.f() {

            @Override
            public void a() {
                k.this.delegate.a();
            }

        });
    }

    @Override
    public void b() {
        com.umeng.analytics.e.b(new com.umeng.analytics.f() {

            @Override
            public void a() {
                k.this.delegate.b();
            }

        });
    }

}
