package prireza.qrenteerings;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.Volley;

// Class used for network requests
class VolleySingleton {
    /**
     * This is a lazily created process-wide instance. getInstance is synchronized so that
     * concurrent first calls create only one.
     */
    private static VolleySingleton instance = null;
    private static RequestQueue requestQueue;

    // Private Non-Default Constructor to prevent able to Create from Outside the Class
    private VolleySingleton(Context context) {
        // The queue is made from the context passed on the first call only. Later contexts are
        // ignored.
        requestQueue = Volley.newRequestQueue(context);
    }

    // For Instantiating the Class only one time
    static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    // For Returning the Object of RequestQueue
    private RequestQueue getRequestQueue() {
        return requestQueue;
    }

    //For Adding the Request to Receiving the Data
    <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

}
