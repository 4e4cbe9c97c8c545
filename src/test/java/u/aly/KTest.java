/*
 * Checks under Robolectric that k.a gives back one object whatever context it is handed, that this
 * object forwards calls to a delegate, and that calls made while the runner reached through e.b is
 * busy reach, in order and on the umeng-tasks thread, whichever delegate is set when they run.
 * Recorder plays that later delegate, logging each call with its thread name and releasing a latch
 * after three calls.
 */
package u.aly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.e;
import com.umeng.analytics.onlineconfig.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KTest {

    /** Records each call with the thread it ran on. */
    static class Recorder implements o {
        /**
         * Synchronized because calls are added on the runner's thread while the test thread reads
         * the list.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Three is the number of calls the test queues while the runner is held.
         */
        final CountDownLatch three = new CountDownLatch(3);

        void record(String call) {
            calls.add(call + "@" + Thread.currentThread().getName());
            three.countDown();
        }

        @Override
        public void a(p request) {
            record("a(p)");
        }

        @Override
        public void b(p request) {
            record("b(p)");
        }

        @Override
        public void a() {
            record("a()");
        }

        @Override
        public void b() {
            record("b()");
        }
    }

    @Test
    public void oneInstanceForwardsToItsDelegateOnTheUmengRunner() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        k agent = k.a(Robolectric.buildActivity(Activity.class).setup().get());
        assertSame(agent, k.a(app));
        assertSame(agent, k.a((Context) null));

        a config = new a();
        agent.a(config);
        j first = (j) config.listener;
        // The delegate is expected to hold the application context, not the activity that k.a was
        // first given.
        assertSame(app, first.context);
        p request = new p();
        agent.b(request);
        assertEquals(Arrays.asList(request), first.requests);

        // The runner is held while the calls queue, and the delegate swapped in meanwhile gets them.
        final CountDownLatch hold = new CountDownLatch(1);
        e.b(() -> {
            try {
                hold.await();
            } catch (InterruptedException ex) {
            }
        });
        agent.a(new p());
        agent.a();
        agent.b();
        Recorder later = new Recorder();
        agent.a(later);
        hold.countDown();
        // Waits up to 10 seconds for all three calls, since they arrive on another thread; the
        // list is compared only after that.
        assertTrue(later.three.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("a(p)@umeng-tasks", "a()@umeng-tasks", "b()@umeng-tasks"), later.calls);
        // first still holds only the request sent before the swap, so none of the queued calls
        // reached it.
        assertEquals(1, first.requests.size());
    }
}
