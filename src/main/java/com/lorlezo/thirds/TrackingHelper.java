/*
 * Static wrappers over the Adobe Mobile Config calls: set the application context once, start
 * lifecycle collection with an activity, and pause it with stopActivity.
 */
package com.lorlezo.thirds;

import android.app.Activity;
import android.content.Context;

import com.adobe.mobile.Config;

/**
 * Lifecycle of the audience measurement (Adobe Mobile).
 */
public class TrackingHelper {

	public static void configureAppMeasurement(Context context) {
		Config.setContext(context.getApplicationContext());
	}

	public static void startActivity(Activity activity) {
		Config.collectLifecycleData(activity);
	}

	public static void stopActivity() {
		Config.pauseCollectingLifecycleData();
	}
}
