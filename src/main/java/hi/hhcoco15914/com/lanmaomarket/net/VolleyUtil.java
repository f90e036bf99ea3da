/*
 * Keeps one started RequestQueue for the application, built by init and read by getmRequestQueue,
 * which returns null until init has run. Callers therefore run init before fetching the queue.
 */
package hi.hhcoco15914.com.lanmaomarket.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 整个应用共用一个请求队列
 */
public class VolleyUtil {

    private static Context appContext;
    private static RequestQueue mRequestQueue;

    /**
     * Makes the queue once per application; later calls from the same application keep it.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        // The queue is rebuilt only when none exists or a different application context arrives.
        // The old queue is stopped first so its dispatcher threads end.
        if (mRequestQueue == null || appContext != app) {
            if (mRequestQueue != null) {
                mRequestQueue.stop();
            }
            appContext = app;
            // Built as Volley.newRequestQueue does on current Android, without its old HttpClient
            // branch, whose classes the platform no longer has.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(app.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
    }

    public static RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }
}
