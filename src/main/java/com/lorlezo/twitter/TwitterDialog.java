/*
 * Signs a user in to Twitter through OAuth in a WebView and posts statuses. show() rebuilds the
 * client, fetches a request token on a worker thread and loads its authorization page. When the
 * WebView reaches callbackURL, another worker exchanges the oauth_verifier for an access token,
 * stores it through socialStatus and dismisses the dialog. twitter and requestToken are shared
 * between these threads and the UI. setCredentials and updateTwitterStatus act on whichever client
 * is current.
 */
package com.lorlezo.twitter;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlezo.util.SocialStatus;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in dialog (OAuth in a WebView) and status posting.
 */
public class TwitterDialog extends Dialog {

	private final String consumerKey;
	private final String consumerSecret;
	private final String callbackURL;
	private final SocialStatus socialStatus;
	private Twitter twitter;
	/**
	 * Bound to the main looper so the worker threads can post loadUrl and dismiss back to the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RequestToken requestToken;
	private WebView webView;

	public TwitterDialog(Context context, String consumerKey, String consumerSecret, String callbackURL, SocialStatus socialStatus) {
		super(context);
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.callbackURL = callbackURL;
		this.socialStatus = socialStatus;
		this.twitter = newTwitter();
	}

	private Twitter newTwitter() {
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecret);
		return twitter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(getContext());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the callback address itself. A URL
				// without oauth_verifier passes null on.
				if (url.startsWith(callbackURL)) {
					String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
					retrieveAccessToken(verifier);
					return true;
				}
				return false;
			}
		});
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void show() {
		// super.show() runs first so that onCreate has built webView before the worker posts
		// loadUrl.
		super.show();
		// Each sign-in starts from the consumer alone, without the token of an earlier one.
		twitter = newTwitter();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					requestToken = twitter.getOAuthRequestToken(callbackURL);
					final String authUrl = requestToken.getAuthorizationURL();
					handler.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl(authUrl);
						}
					});
				} catch (TwitterException e) {
					Log.e("TwitterDialog", "request token: " + e.getMessage());
					dismissOnMain();
				}
			}
		}).start();
	}

	private void retrieveAccessToken(final String verifier) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					socialStatus.setTwitterAccessToken(accessToken);
				} catch (TwitterException e) {
					Log.e("TwitterDialog", "access token: " + e.getMessage());
				}
				// Reached after success or failure, so a refused verifier still closes the dialog,
				// with no token stored.
				dismissOnMain();
			}
		}).start();
	}

	private void dismissOnMain() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	/**
	 * A token set here is dropped by the next show(), which builds a fresh client.
	 */
	public void setCredentials(AccessToken accessToken) {
		twitter.setOAuthAccessToken(accessToken);
	}

	public void updateTwitterStatus(String status) throws TwitterException {
		twitter.updateStatus(status);
	}
}
