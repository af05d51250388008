// Stand-in for Crashlytics' crash reporter (not served by any registry): it logs what it is given.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    public static void start(Context context) {
        // Logs only; installs no crash handler.
        Log.i("Crashlytics", "started for " + context.getPackageName());
    }
}
