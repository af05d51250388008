// Stand-in for comScore's Census (not served by any registry): it logs what it is given.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public class Census {
    private static final Census INSTANCE = new Census();

    public static Census getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs; no start is sent to comScore.
     */
    public void notifyStart(Context context, String customerId, String publisherSecret) {
        Log.i("Census", "start for customer " + customerId);
    }
}
