// Stand-in for Flurry's analytics agent (not served by any registry): it logs what it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
        // Logs only; the API key is ignored.
        Log.i("FlurryAgent", "session start: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i("FlurryAgent", "session end: " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event) {
        Log.i("FlurryAgent", "event: " + event);
    }
}
