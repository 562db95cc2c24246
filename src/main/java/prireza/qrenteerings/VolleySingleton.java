package prireza.qrenteerings;

import android.content.Context;

import u0.n_2;
import u0.o_2;

import v0.q_2;

// Class used for network requests
class VolleySingleton {
    /**
     * This is a lazily created process-wide instance. getInstance is synchronized so that
     * concurrent first calls create only one.
     */
    private static VolleySingleton instance = null;
    private static o_2 requestQueue;

    // Private Non-Default Constructor to prevent able to Create from Outside the Class
    private VolleySingleton(Context context) {
        // The queue is made from the context passed on the first call only. Later contexts are
        // ignored.
        requestQueue = q_2.a(context);
    }

    // For Instantiating the Class only one time
    static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    // For Returning the Object of RequestQueue
    private o_2 getRequestQueue() {
        return requestQueue;
    }

    //For Adding the Request to Receiving the Data
    <T> void addToRequestQueue(n_2<T> req) {
        getRequestQueue().a(req);
    }

}
