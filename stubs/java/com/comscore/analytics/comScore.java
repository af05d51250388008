// Stand-in for comScore's analytics library (not served by any registry): it logs what it is given.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public class comScore {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
        Log.i("comScore", "app context set: " + context);
    }

    /**
     * Only logs; unlike comScore, no foreground time is reported.
     */
    public static void onEnterForeground() {
        Log.i("comScore", "enter foreground");
    }

    public static void onExitForeground() {
        Log.i("comScore", "exit foreground");
    }
}
