package com.umeng.analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for Umeng analytics' com.umeng.analytics.e, its task runner: runs each task in turn
 * on one background (daemon) thread.
 */
public class e {

    private static final ExecutorService a = Executors.newSingleThreadExecutor(new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "umeng-tasks");
            t.setDaemon(true);
            return t;
        }
    });

    public static void b(final f task) {
        a.execute(new Runnable() {

            @Override
            public void run() {
                task.a();
            }
        });
    }
}
