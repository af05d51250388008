/*
 * Shows the game menu, from which the player picks one of two games or goes back to the main menu.
 * It reports the screen to analytics on creation and loads a banner and an interstitial ad. The
 * three flags `focused`, `paused` and `screenButtonClicked` are set by the lifecycle and click
 * callbacks, and `resolveMusicState` reads them to decide whether the game music keeps playing.
 * Each button starts its target activity and then finishes this one, so the menu is not left on
 * the back stack.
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
import com.lorlezo.dataModel.FraseShared;
import com.lorlezo.thirds.TrackingHelper;
import com.lorlezo.util.ApplicationMonitor;
import com.lorlezo.util.FraseDesfetaStatistics;
import com.lorlezo.util.MusicPlayer;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.smartadserver.library.SmartAdServerAdInterstitialView;
import com.smartadserver.library.SmartAdServerAdView;

import dorrevex.screens.R;

import java.util.HashMap;

/**
 * Implements the ad view delegate interfaces with empty bodies, so ad events reach this activity
 * but trigger nothing.
 */
public class GameMenuActivity extends Activity implements SmartAdServerAdView.SmartAdServerAdViewDelegate, SmartAdServerAdBannerView.SmartAdServerAdBannerViewDelegate, SmartAdServerAdInterstitialView.SmartAdServerAdInterstitialViewDelegate {

    /**
     * Mirrors the window focus last passed to `onWindowFocusChanged`.
     */
    private boolean focused;
    /**
     * True between `onPause` and the next `onResume`.
     */
    private boolean paused;
    /**
     * Set by any on-screen button just before leaving, so losing focus during the transition does
     * not pause the music; `onResume` clears it.
     */
    private boolean screenButtonClicked;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_menu);

        // The analytics config gets the application context before `trackState` below reports the
        // screen, and it is not tied to this activity's lifetime.
        Config.setContext(getApplicationContext());

        HashMap<String,Object> data = new HashMap<String,Object>();

        data.put("nomApp","El Gran Dictat"); // Nom de l'app
        data.put("seccioPrincipal","TV3"); // Sección a la que pertenece la App
        data.put("seccioApp","Joc"); // Sección de la App
        data.put("subseccioApp","No informat"); // Subsección si la hay -> Categoría
        data.put("nomPantalla","Selecciona una prova"); // Nombre de lo mostrado en pantalla
        data.put("contingutMultimedia","Sense multim\u00e8dia"); // Contenido multimedia mostrado

        // Reports this screen by its display name, with the data map above as context data.
        Analytics.trackState("Selecciona una prova", data);

        ImageButton dorreVexBtn = (ImageButton)findViewById(R.id.ButtonGranDictat);
        ImageButton fraseDesfetaBtn = (ImageButton)findViewById(R.id.ButtonFraseDesfeta);
        ImageButton backButton = (ImageButton)findViewById(R.id.ButtonBack);

        // init Smart Ad Library
        initInterstitialView();
        loadInterstitialAd();

        initBannerView();
        loadBannerAd();

        fraseDesfetaBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Raised first, so the focus loss caused by `startActivity` leaves the music
                // playing into the next screen.
                screenButtonClicked = true;

                // Shared phrase-game state is reset before the next activity starts, so that
                // activity begins from fresh data.
                FraseShared.getInstance().initSharedData();

                Intent i = new Intent(GameMenuActivity.this, FraseDefestaSeparatorActivity.class);

                startActivity(i);
                finish();

                // Still runs after `finish()`, because `finish` only asks for the activity to
                // close and does not return early.
                FraseDesfetaStatistics.resetFraseDesfeta(GameMenuActivity.this.getApplication());
            }
        });

        dorreVexBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                screenButtonClicked = true;

                Intent i = new Intent(GameMenuActivity.this,GranDictatLevelSeparatorActivity.class);
                // Always starts the dictation game at level one.
                i.putExtra(Defines.LEVEL_INFO_INTENT_EXTRA, Defines.LEVEL_ONE);
                startActivity(i);

                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                screenButtonClicked = true;

                Intent i = new Intent(GameMenuActivity.this,MainMenuActivity.class);
                startActivity(i);

                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        comScore.onEnterForeground();
        Config.collectLifecycleData();
        // Both flags are cleared here, so a later loss of focus without a button press pauses the
        // music again.
        screenButtonClicked = false;
        paused = false;

        ApplicationMonitor.getInstance().resumeAfterBackground();

        TrackingHelper.startActivity(this);

    }

    @Override
    protected void onPause() {
        // Set before `super.onPause()`, so the flag is already true if a focus change is handled
        // during the pause.
        paused = true;

        super.onPause();
        comScore.onExitForeground();

        Config.pauseCollectingLifecycleData();

        TrackingHelper.stopActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back button pressed - Back in Main Menu

        Intent i = new Intent(this,MainMenuActivity.class);
        startActivity(i);

        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are the only trigger for `resolveMusicState`; `onResume` and `onPause`
        // only update the flags it reads.
        focused = hasFocus;
        resolveMusicState();
    }

    /**
     * Pauses the music when the screen is paused or unfocused, unless a menu button started the
     * change. Otherwise it starts the track if it is not playing, or resumes it. Example: tapping
     * a game button sets `screenButtonClicked` to true, then focus becomes false; the first branch
     * is taken but the pause is skipped.
     */
    private void resolveMusicState() {

        if(paused || !focused){
            if (!screenButtonClicked)
                com.lorlezo.util.MusicPlayer.getInstance().pauseMusic();
        }
        else{

            // Starts the track when `isPlaying` reports false; when true, it calls `resumeMusic`
            // instead so the current position is kept.
            if (!com.lorlezo.util.MusicPlayer.getInstance().isPlaying(R.raw.game_music))
                com.lorlezo.util.MusicPlayer.getInstance().playMusic(R.raw.game_music, getApplicationContext());
            else
                com.lorlezo.util.MusicPlayer.getInstance().resumeMusic(R.raw.game_music);
        }
    }

    // ----------------------- Smart Ad Library implementation

    @Override
    public void onExpand(SmartAdServerAdBannerView arg0) {}

    @Override
    public void onUnexpand(SmartAdServerAdBannerView arg0) {}

    @Override
    public void onAdDownloadComplete(SmartAdServerAdView arg0) {}

    @Override
    public void onAdDownloadFailed(SmartAdServerAdView arg0) {}

    @Override
    public void onAdImageDownloadComplete(SmartAdServerAdView arg0,	boolean arg1) {}

    @Override
    public void onAdImageDownloadFailed(SmartAdServerAdView arg0, boolean arg1) {}

    @Override
    public void onClick(SmartAdServerAdView arg0) {}

    @Override
    public void onAppear(SmartAdServerAdInterstitialView arg0) {}

    @Override
    public void onDisappear(SmartAdServerAdInterstitialView arg0) {}

    /**
     * Set in `initBannerView` and used by `loadBannerAd`.
     */
    SASBannerView							mBannerView;
    SASAdView.AdResponseHandler 			bannerResponseHandler;

    // Interstitial
    SASAdView.AdResponseHandler 			interstitialResponseHandler;
    private SASInterstitialView            mInterstitialView;


    private SmartAdServerAdBannerView 	    mAdBannerView;
    private static SmartAdServerAd mAdBanner = new SmartAdServerAd();

    private static SmartAdServerAd			mDefaultAdBanner = new SmartAdServerAd();


    /* Initialization of the banner view. */

    private void initBannerView() {

        // The banner view comes from the `game_menu` layout, so it is only available after
        // `setContentView`.
        mBannerView = (SASBannerView)findViewById(R.id.banner);
        SASRotatingImageLoader loader = new SASRotatingImageLoader(this);
        // The ARGB value gives the loader a translucent black background, at alpha 0x66.
        loader.setBackgroundColor(0x66000000);
        mBannerView.setLoaderView(loader);
        SASBannerView.setBaseUrl("http://www3.smartadserver.com");


        // Only logs the load result; a failure does not retry and leaves the banner empty.
        bannerResponseHandler = new SASAdView.AdResponseHandler() {

            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                Log.i("Sample", "Banner loading completed");

            }

            @Override
            public void adLoadingFailed(Exception e) {
                Log.i("Sample", "Banner loading failed: " + e.getMessage());

            }
        };
    }

    /* Loading of an ad in the banner view using defined parameters */

    private void loadBannerAd() {

        // Passes the handler built in `initBannerView`, so this method must be called after that
        // one.
        mBannerView.loadAd(55588, "419818",24036, true, "", bannerResponseHandler, 10000);
    }

    /* Initialization of the interstitial view. */

    private void initInterstitialView() {
        // Created in code rather than found in the layout, because the interstitial is not part of
        // the screen.
        mInterstitialView = new SASInterstitialView(this);
        SASRotatingImageLoader loader = new SASRotatingImageLoader(this);
        // Opaque white loader background, unlike the banner's translucent one.
        loader.setBackgroundColor(0xFFFFFFFF);
        mInterstitialView.setLoaderView(loader);
        SASInterstitialView.setBaseUrl("http://www3.smartadserver.com");

        // Listen to state changes to detect if MRAID is used
        mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {

            @Override
            public void onStateChanged(
                    com.smartadserver.android.library.ui.SASAdView.StateChangeEvent stateChangeEvent) {

                // Logs the three type codes by the state names in their messages and ignores any
                // other type.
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

        // Only logs, like the banner handler; nothing here displays the interstitial.
        interstitialResponseHandler = new SASAdView.AdResponseHandler() {

            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                Log.i("Sample", "Interstitial loading completed");

            }

            @Override
            public void adLoadingFailed(Exception e) {
                Log.i("Sample", "Interstitial loading failed: " + e.getMessage());

            }
        };
    }


    /* Loading of an ad in the interstitial view using defined parameters */

    private void loadInterstitialAd() {

        // Uses the handler from `initInterstitialView`, so that method must run first, as
        // `onCreate` does.
        mInterstitialView.loadAd(55588, "419818", 24038, true, "startup", interstitialResponseHandler, 10000);
    }
}
