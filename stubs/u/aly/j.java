package u.aly;

import android.content.Context;

import com.umeng.analytics.onlineconfig.c;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Umeng analytics' u.aly.j, k's first delegate: keeps the context it is built on
 * and the requests it is given (from any thread).
 */
public class j implements o, c {

    public final Context context;
    public final List<p> requests = Collections.synchronizedList(new ArrayList<p>());

    public j(Context context) {
        this.context = context;
    }

    @Override
    public void a(p request) {
        requests.add(request);
    }

    @Override
    public void b(p request) {
        requests.add(request);
    }

    @Override
    public void a() {
    }

    @Override
    public void b() {
    }
}
