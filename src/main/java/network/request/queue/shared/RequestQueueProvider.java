/*
 * Builds the queue from the application context, so the caller's activity is not what the queue
 * keeps, and synchronized stops two first calls from each building one.
 */
package network.request.queue.shared;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Hands out one Volley queue for the whole app, made on first use.
 */
public class RequestQueueProvider {

    public static RequestQueue queue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
