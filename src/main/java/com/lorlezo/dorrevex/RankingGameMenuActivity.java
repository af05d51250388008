/*
 * Menu for picking which game's score table to view. Each choice sends a screen-tracking state and
 * an event, and the activity also loads a banner and an interstitial ad. Both game buttons open
 * RankingActivity with the from-menu flag and exactly one game flag set to true, so that screen
 * shows the table without asking for a score. Each ad view is built before it is loaded, because
 * the load methods use the views and handlers the init methods create. Lifecycle callbacks pause
 * and resume analytics, and focus changes resume or pause the music.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.flurry.android.FlurryAgent;
import com.lorlezo.util.ApplicationMonitor;
import com.lorlezo.util.MusicPlayer;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;

import dorrevex.screens.R;

import java.util.HashMap;

public class RankingGameMenuActivity extends Activity {
	SASBannerView mBannerView;
	private SASInterstitialView mInterstitialView;
	private boolean paused;
	private boolean focused;
	/**
	 * Both handlers are assigned in the init methods and passed to the matching loadAd call; they
	 * only log results.
	 */
	SASAdView.AdResponseHandler interstitialResponseHandler;
	SASAdView.AdResponseHandler bannerResponseHandler;
	private static SmartAdServerAd mAdBanner = new SmartAdServerAd();
	private static SmartAdServerAd mDefaultAdBanner = new SmartAdServerAd();
	private SmartAdServerAdBannerView mAdBannerView;
	private boolean screenButtonClicked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking_menu);

		ImageButton dorreVexBtn = (ImageButton) findViewById(R.id.ButtonGranDictat);
		ImageButton fraseDesfetaBtn = (ImageButton) findViewById(R.id.ButtonFraseDesfeta);
		ImageButton backButton = (ImageButton) findViewById(R.id.ButtonBack);

		
		// The context is set before the trackState calls in the click handlers and the lifecycle
		// collection in onResume.
		Config.setContext(getApplicationContext());
		
		fraseDesfetaBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two game buttons send the same context data except for the screen name,
				// which also names the tracked state.
				HashMap<String,Object> data = new HashMap<String,Object>();
				data.put("nomApp", "El Gran Dictat");
				data.put("seccioPrincipal", "TV3");
				data.put("seccioApp", "Rànquings");
				data.put("subseccioApp", "Puntuacions");
				data.put("nomPantalla", "Puntuació La Frase Desfeta");
				data.put("contingutMultimedia", "Sense multimèdia");
				Analytics.trackState("Puntuació La Frase Desfeta", data);

				Intent i = new Intent(RankingGameMenuActivity.this, RankingActivity.class);
				// The from-menu flag makes RankingActivity skip reading a score and hide its share
				// and play-again buttons.
				i.putExtra(Defines.RANKING_COME_FROM_MENU, true);
				i.putExtra(Defines.RANKING_FRASE_DEFESTA, true);
				i.putExtra(Defines.RANKING_GRAN_DICTAT, false);
				startActivity(i);
				FlurryAgent.logEvent(Defines.FLURRY_EVENT_ENTER_FRASE_DESFETA_RANKING_FROM_MAIN_MENU);
			}

		});

		dorreVexBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String,Object> data = new HashMap<String,Object>();
				data.put("nomApp", "El Gran Dictat");
				data.put("seccioPrincipal", "TV3");
				data.put("seccioApp", "Rànquings");
				data.put("subseccioApp", "Puntuacions");
				data.put("nomPantalla", "Puntuació El Gran Dictat");
				data.put("contingutMultimedia", "Sense multimèdia");
				Analytics.trackState("Puntuació El Gran Dictat", data);
				
				Intent i = new Intent(RankingGameMenuActivity.this, RankingActivity.class);
				i.putExtra(Defines.RANKING_COME_FROM_MENU, true);
				i.putExtra(Defines.RANKING_FRASE_DEFESTA, false);
				i.putExtra(Defines.RANKING_GRAN_DICTAT, true);
				startActivity(i);
				FlurryAgent.logEvent(Defines.FLURRY_EVENT_ENTER_GRAN_DICTAT_RANKING_FROM_MAIN_MENU);

			}

		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back opens the main menu and finishes this one so it does not stay underneath.
				Intent i = new Intent(RankingGameMenuActivity.this, MainMenuActivity.class);
				startActivity(i);
				finish();
			}

		});

		// *************************************
		// ** Interstitial ad ****
		// *************************************

		initInterstitialView();
		// Loading must follow init, since it uses mInterstitialView and
		// interstitialResponseHandler, which are null until init assigns them.
		loadInterstitialAd();

		// *************************************
		// ** Banner ad ****
		// *************************************

		initBannerView();
		// The banner view comes from the layout, so this runs after setContentView; the same
		// init-then-load order applies.
		loadBannerAd();

	}

	/**********************************************************************************************
	 * ACTIVITY STATES MANAGEMENT
	 **********************************************************************************************/

	@Override
	protected void onResume() {
		super.onResume();
		comScore.onEnterForeground();
		Config.collectLifecycleData();
		paused = false;
		ApplicationMonitor.getInstance().resumeAfterBackground();

	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		comScore.onExitForeground();
		Config.pauseCollectingLifecycleData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session opened in onStart is closed in onStop, so each visible period is one
		// session.
		FlurryAgent.onStartSession(this, Defines.flurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**********************************************************************************************
	 * BANNER / INTERSTITIAL ADS
	 **********************************************************************************************/

	/**
	 * Initialize the banner view
	 */
	private void initBannerView() {

		// instantiate ad view
		mBannerView = (SASBannerView) this.findViewById(R.id.banner);

		// set loading animation to view
		SASRotatingImageLoader loader = new SASRotatingImageLoader(this);
		loader.setBackgroundColor(0x66000000); // grey transparent loader
												// background
		mBannerView.setLoaderView(loader);

		// declare base URL
		SASBannerView.setBaseUrl("http://www3.smartadserver.com");

		// instantiate custom ad response handler
		bannerResponseHandler = new SASAdView.AdResponseHandler() {

			/**
			 * Callback that is triggered when ad loading completed successfully
			 */
			public void adLoadingCompleted(SASAdElement adElement) {
				Log.i("Sample", "Banner loading completed");
			}

			/**
			 * Callback that is triggered when ad loading failed
			 */
			public void adLoadingFailed(Exception e) {
				Log.i("Sample", "Banner loading failed: " + e.getMessage());
			}
		};

	}

	/**
	 * Load the banner ad in the banner view
	 */
	private void loadBannerAd() {

		// Results go to bannerResponseHandler, which only logs success or the failure message.
		mBannerView.loadAd(55588, "419818", 24036, // formatId
				true, "", bannerResponseHandler, 10000);
	}

	/**
	 * Initialize the interstitial view, invisible at first
	 */
	private void initInterstitialView() {

		// instantiate interstitial view
		mInterstitialView = new SASInterstitialView(this);

		// set loading animation to view
		SASRotatingImageLoader loader = new SASRotatingImageLoader(this);
		loader.setBackgroundColor(0xffffffff); // white loader background
		mInterstitialView.setLoaderView(loader);

		// declare base URL
		SASInterstitialView.setBaseUrl("http://www3.smartadserver.com");

		// set state change listener
		mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {

			// The listener only logs the state; no state change alters this activity.
			public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {

				// 0: expanded, 1: default, 2: hidden
				switch (stateChangeEvent.getType()) {
				case 0:
					Log.i("Sample", "Interstitial MRAID state : EXPANDED");
					break;
				case 1:
					Log.i("Sample", "Interstitial MRAID state : DEFAULT");
					break;
				case 2:
					Log.i("Sample", "Interstitial MRAID state : HIDDEN");
					break;
				default:
					break;
				}

			}
		});

		// instantiate custom ad response handler
		interstitialResponseHandler = new SASAdView.AdResponseHandler() {

			/**
			 * Callback that is triggered when ad loading completed successfully
			 */
			public void adLoadingCompleted(SASAdElement adElement) {
				Log.i("Sample", "Interstitial loading completed");
			}

			/**
			 * Callback that is triggered when ad loading failed
			 */
			public void adLoadingFailed(Exception e) {
				Log.i("Sample", "Interstitial loading failed: " + e.getMessage());
			}
		};
	}

	/**
	 * Load the interstitial ad in the interstitial view
	 */
	private void loadInterstitialAd() {

		// This call passes "startup" where the banner load passes an empty string; its result is
		// also only logged.
		mInterstitialView.loadAd(55588, "419818", 24038, // formatId
				true, "startup",
				interstitialResponseHandler, 10000);

	}

	/**********************************************************************************************
	 * MUSIC MANAGEMENT
	 **********************************************************************************************/

	private void resolveMusicState() {

		// This method only resumes the track and never calls playMusic. screenButtonClicked is
		// never set in this class, so any loss of focus or pause always pauses the music.
		if (!paused && focused) {
			MusicPlayer.getInstance().resumeMusic(R.raw.game_music);
		} else {
			if (!screenButtonClicked) {
				MusicPlayer.getInstance().pauseMusic();
			}
			screenButtonClicked = false;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// paused comes from onPause and onResume; focus is combined with it here on each change.
		focused = hasFocus;
		resolveMusicState();
	}

}
