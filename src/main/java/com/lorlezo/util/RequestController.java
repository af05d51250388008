/*
 * Lazily creates one Volley RequestQueue on the first getInstance call. Synchronization stops two
 * threads from building two queues, and contexts passed in later calls are ignored.
 */
package com.lorlezo.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app.
 */
public class RequestController {

	private static RequestController instance;
	private final RequestQueue requestQueue;

	private RequestController(Context context) {
		// Using the application context keeps the queue from holding on to an activity.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized RequestController getInstance(Context context) {
		if (instance == null) {
			instance = new RequestController(context);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
}
