/*
 * Static helpers for social sharing: a single TwitterDialog built lazily from string resources and
 * the current SocialStatus, and the parameter Bundle for a wall post. setSocialStatus must come
 * before the first createTwitterDialog, because the status is captured only when the dialog is
 * built and later calls return the cached dialog.
 */
package com.lorlezo.dataModel;

import android.content.Context;
import android.os.Bundle;

import com.lorlezo.twitter.TwitterDialog;
import com.lorlezo.util.SocialStatus;

import dorrevex.screens.R;

public class SocialShare {
	private static TwitterDialog twitterDialog = null;
	private static SocialShare INSTANCE = null;
	private static SocialStatus socialStatus = null;

	public static void setSocialStatus(SocialStatus status) {
		socialStatus = status;
	}

	public static TwitterDialog getTwitterDialog() {
		return twitterDialog;
	}

	public static TwitterDialog createTwitterDialog(Context context) {
		if (twitterDialog == null)
			twitterDialog = new TwitterDialog(context,
					context.getString(R.string.consumerKey),
					context.getString(R.string.consumerSecret),
					context.getString(R.string.callbackURL), socialStatus);

		return twitterDialog;
	}

	public static void setTwitterDialog(TwitterDialog twitterDialog) {
		SocialShare.twitterDialog = twitterDialog;
	}

	public static SocialShare getInstance() {
		if (INSTANCE == null) {
			createInstance();
		}
		return INSTANCE;
	}

	private static synchronized void createInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SocialShare();
		}
	}
	
	/**
	 * Puts a single "attachment" entry holding JSON text; its name and href come from string
	 * resources and its description is attachmentName, inserted as given.
	 */
	public static Bundle facebookWallpost(Context context, String attachmentName) {
		Bundle parameters = new Bundle();
		parameters.putString(
				"attachment",
				"{\"name\":\""
						+ context.getString(R.string.facebookMessageName)
						+ "\",\"href\":\""
						+ context.getString(R.string.facebookMessageHref) + "\","
						+ "\"description\":\"" + attachmentName + "\","
						+ "}");
		return parameters;
	}

}
