/*
 * Runs the home menu: it starts the menu music, analytics sessions, banner and interstitial ads,
 * and an application monitor that pauses or resumes music as the process moves between background
 * and foreground. On create and on each resume it asks a web service whether a live program is
 * active, and onGetServerResponse shows one of two button bars based on the reply. The live button
 * uses that reply. It opens a pre-home screen, sends an unregistered user to registration, or
 * requests the next program. The program response is turned into a start time in seconds, compared
 * with the clock corrected by a stored time shift, and routed to a channel selector or a
 * countdown. A JSON failure retries the request a bounded number of times.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.comscore.analytics.Census;
import com.comscore.analytics.comScore;
import com.lorlezo.thirds.TrackingHelper;
import com.lorlezo.util.ApplicationMonitor;
import com.lorlezo.util.DirecteWS;
import com.lorlezo.util.MusicPlayer;
import com.lorlezo.util.Programa;
import com.lorlezo.util.Util;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.smartadserver.library.SmartAdServerAdInterstitialView;
import com.smartadserver.library.SmartAdServerAdView;

import dorrevex.screens.R;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pantalla principal de l'aplicacio amb les opcions del menu principal
 */
public class MainMenuActivity extends Activity implements SmartAdServerAdView.SmartAdServerAdViewDelegate, SmartAdServerAdBannerView.SmartAdServerAdBannerViewDelegate, SmartAdServerAdInterstitialView.SmartAdServerAdInterstitialViewDelegate, DirecteWS.GetServerResponse {
	
    // Banner et Interstitial views
    SASBannerView mBannerView;
    private SASInterstitialView mInterstitialView;

    
    
    // Response handlers for banner and interstitial views.
    SASAdView.AdResponseHandler bannerResponseHandler;
    SASAdView.AdResponseHandler interstitialResponseHandler;
    
    /**
     * Alternative bars; after each check-program response exactly one of them is visible, with the
     * with-program bar shown until the first reply.
     */
    private LinearLayout withProgram;
    private LinearLayout withoutProgram;
    /**
     * True only after a check-program reply with a body; the live button clears it after use, so a
     * later tap without a fresh reply falls back to PreHomeActivity.
     */
    private boolean received = false;
    /**
     * Last "txt" boolean from a check-program reply; if parsing fails it keeps its previous value.
     */
    private boolean hayPrograma = false;

	/**
	 * Start point in seconds; the integer division in onGetServerResponse drops sub-second parts
	 * before the value is stored here.
	 */
	private double startTime;

	private boolean screenButtonClicked, paused, focused;
	
	private static final int MAX_INTENTOS = 3;
	
	/**
	 * Count of next-program retries made after JSON errors; reset to 0 on success or when giving
	 * up.
	 */
	private int intento = 0;
	
	/**
	 * Maps process importance reported by the monitor to music: background pauses and foreground
	 * resumes; other states are ignored.
	 */
	private ApplicationMonitor.ApplicationMonitorListener applicationMonitorListener = new ApplicationMonitor.ApplicationMonitorListener() {
		@Override
		public void applicationState(int state) {
			if (state == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
				MusicPlayer.getInstance().pauseMusic();
			}
			else if (state == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				MusicPlayer.getInstance().resumeMusic();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		comScore.setAppContext(this.getApplicationContext());
		Census.getInstance().notifyStart(this.getApplicationContext(), "YOUR_COMSCORE_CUSTOMER_ID", "YOUR_COMSCORE_PUBLISHER_SECRET");
		
		Config.setContext(getApplicationContext());
		View layout = this.findViewById(R.id.menuLayout);
		
		// Prepare the Interstitial View
        initInterstitialView();
        // Load an interstitial Ad
        loadInterstitialAd();
        
        // Prepare the Banner View
        initBannerView();
        // Load an banner Ad
        loadBannerAd();
		
		// The preferences store holds userToken and timeShift, which are read later by the live
		// button and the program response.
		SharedPreferences userData = getSharedPreferences("USER_DATA", MODE_PRIVATE);
		Editor editor = userData.edit();
		
		withProgram = (LinearLayout)findViewById(R.id.barButtonWithProgram);
		withoutProgram = (LinearLayout)findViewById(R.id.barButtonWithoutProgram);
		
		// Default until the check below answers; onResume also runs checkMenu, so a first launch
		// sends the check twice.
		withProgram.setVisibility(View.VISIBLE);
		withoutProgram.setVisibility(View.GONE);
		
		DirecteWS directeWS = new DirecteWS(this, 5);
		directeWS.setOnGetServerResponse(this);
		directeWS.checkIfActiveProgram();
				
		ImageButton buttonPlay2 = (ImageButton) findViewById(R.id.ButtonPlay2);
		ImageButton buttonPlay22 = (ImageButton) findViewById(R.id.ButtonPlay22);
		ImageButton buttonRanking2 = (ImageButton) findViewById(R.id.ButtonRanking2);
		ImageButton buttonRanking22 = (ImageButton) findViewById(R.id.ButtonRanking22);
		ImageButton buttonOtherApps = (ImageButton) findViewById(R.id.button_other_apps);
		final ImageButton musicButton = (ImageButton) findViewById(R.id.ButtonMusic);
		final ImageButton buttonEnDirecte2 = (ImageButton) findViewById(R.id.ButtonEnDirecte2);
		final ImageButton buttonEnDirecte22 = (ImageButton) findViewById(R.id.ButtonEnDirecte22);
		
		buttonEnDirecte22.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainMenuActivity.this, PreHomeActivity.class);	
				startActivity(intent);
			}
		});
		buttonEnDirecte2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no connection only a toast is shown and received stays untouched.
				if(!Util.isOnline(MainMenuActivity.this)) {
					Toast.makeText(MainMenuActivity.this, "No tens connexió", Toast.LENGTH_SHORT).show();
				}
				else {
					if (!received) {
						Intent intent = new Intent(MainMenuActivity.this, PreHomeActivity.class);	
						startActivity(intent);
					}
					else {
						if (hayPrograma) {

							SharedPreferences userData = getSharedPreferences("USER_DATA", MODE_PRIVATE);
							String userToken = userData.getString("userToken", "");

							// An empty stored token means no registration, so the user goes to
							// RegisterActivity; otherwise the next-program request is answered in
							// onGetServerResponse.
							if (userToken.equalsIgnoreCase("")) {
								Intent intent = new Intent(MainMenuActivity.this, RegisterActivity.class);	
								startActivity(intent);
							}
							else  {
								DirecteWS directeWS = new DirecteWS(MainMenuActivity.this, 3);
								directeWS.setOnGetServerResponse(MainMenuActivity.this);
								directeWS.getNextProgram();
							}
						}
						else {
							Intent intent = new Intent(MainMenuActivity.this, PreHomeActivity.class);	
							startActivity(intent);
						}

						// Consumes the reply for every online path where one had arrived, whether
						// or not a program was active.
						received = false;
					}
				}
			}
		});
		
		musicButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles from the player's actual state: stopping also disables menu music, and
				// starting enables it before playing.
				if (MusicPlayer.getInstance().isPlaying()) {
					musicButton.setImageResource(R.drawable.btn_mute_on);
					MusicPlayer.getInstance().stopMusic();
					MusicPlayer.getInstance().setMenuMusicEnabled(false);
				} else {
					musicButton.setImageResource(R.drawable.btn_sound);
					MusicPlayer.getInstance().setMenuMusicEnabled(true);
					MusicPlayer.getInstance().playMusic(R.raw.game_music, MainMenuActivity.this);
				}
			}

		});

		musicButton.setImageResource(R.drawable.btn_sound);
		// Music starts at creation with the application context; from then on it is controlled by
		// focus, the monitor listener and the music button.
		MusicPlayer.getInstance().playMusic(R.raw.game_music, this.getApplicationContext());

		// init must precede start; onDestroy stops the monitor.
		ApplicationMonitor.getInstance().init(this.getApplicationContext(), applicationMonitorListener);
		ApplicationMonitor.getInstance().start();
		
		OnClickListener onButtonClicked = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Marks the coming focus loss as caused by this screen, so resolveMusicState keeps
				// the music playing into the next activity.
				screenButtonClicked = true;
				Intent intent = new Intent(MainMenuActivity.this, GameMenuActivity.class);	
				startActivity(intent);
			}
		};
		OnClickListener onButtonClicked2 = new OnClickListener() {
			@Override
			public void onClick(View view) {
				screenButtonClicked = true;
				Intent intent = new Intent(MainMenuActivity.this, GameMenuActivity.class);	
				startActivity(intent);
			}
		};
		OnClickListener onButtonClickedRanking2 = new OnClickListener() {
			@Override
			public void onClick(View view) {
				screenButtonClicked = true;
				Intent intent = new Intent(MainMenuActivity.this, RankingGameMenuActivity.class);	
				startActivity(intent);
			}
		};
		OnClickListener onButtonClickedRanking22 = new OnClickListener() {
			@Override
			public void onClick(View view) {
				screenButtonClicked = true;
				Intent intent = new Intent(MainMenuActivity.this, RankingGameMenuActivity.class);	
				startActivity(intent);
			}
		};
		OnClickListener onButtonClickedDownloadable = new OnClickListener() {
			@Override
			public void onClick(View v) {
				screenButtonClicked = true;
				
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("nomApp", "El Gran Dictat");
				data.put("seccioPrincipal", "TV3");
				data.put("seccioApp", "Altres apps");
				data.put("subseccioApp", "No informat");
				data.put("nomPantalla", "Altres apps");
				data.put("contingutMultimedia", "Sense multimèdia");				
				Analytics.trackState("Altres apps", data);
				
				// Leaves the app for an external page in the browser; the flag above keeps the
				// music from pausing.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ccma.cat/atencio/com-veure-i-escoltar/mobils-i-tauletes"));
				startActivity(browserIntent);
			}
		};
		//ACCÉS ALS DIFERENTS MENUS I PANTALLES
		buttonPlay2.setOnClickListener(onButtonClicked);
		buttonPlay22.setOnClickListener(onButtonClicked2);
		buttonRanking2.setOnClickListener(onButtonClickedRanking2);
		buttonRanking22.setOnClickListener(onButtonClickedRanking22);
		buttonOtherApps.setOnClickListener(onButtonClickedDownloadable);
	}


	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();

		paused = true;
		Config.pauseCollectingLifecycleData();
		TrackingHelper.stopActivity();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		comScore.onEnterForeground();
		Config.collectLifecycleData();
		
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("nomApp", "El Gran Dictat");
		data.put("seccioPrincipal", "TV3");
		data.put("seccioApp", "Home");
		data.put("subseccioApp", "No informat");
		data.put("nomPantalla", "Home");
		data.put("contingutMultimedia", "Sense multimèdia");				
		Analytics.trackState("Home", data);
		
		// Extras are absent when the activity was launched without any, so the null check guards
		// the print.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null)
		{
			String mData = mBundle.getString("com.parse.Data");
			System.out.println("DATA : xxxxx : " + mData);
		}
		
		// Re-checks the live program on every resume so the bar reflects the server state after
		// returning from other screens.
		checkMenu();
		
		// Cleared so a click flag left from launching another screen cannot block the next pause.
		screenButtonClicked = false;
		paused = false;
		ApplicationMonitor.getInstance().resumeAfterBackground();
		TrackingHelper.startActivity(this);
	}
	
	
	private void checkMenu() {
		DirecteWS directeWS = new DirecteWS(MainMenuActivity.this, 5);
		directeWS.setOnGetServerResponse(this);
		directeWS.checkIfActiveProgram();
	}
	
	protected void onStop() {
		super.onStop();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		ApplicationMonitor.getInstance().stop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		focused = hasFocus;
		resolveMusicState();
	}

	/**
	 * Same rule as in the other screens, but resuming passes the menu track resource to the
	 * player.
	 */
	private void resolveMusicState() {
		if(paused || !focused) {
			if (!screenButtonClicked) {
				MusicPlayer.getInstance().pauseMusic();
			}
			screenButtonClicked = false;
		}
		else MusicPlayer.getInstance().resumeMusic(R.raw.game_music);
	}


    //
    // SmartAdServerAdViewDelegate
    //

    @Override
    public void onClick(SmartAdServerAdView view) {
        Log.d("ads", "onClick " + view);
    }

    @Override
    public void onAdDownloadComplete(SmartAdServerAdView view) {
        Log.d("ads", "onAdDownloadComplete " + view);
    }

    @Override
    public void onAdDownloadFailed(SmartAdServerAdView view) {
        Log.d("ads", "onAdDownloadFailed " + view);
    }

    @Override
    public void onAdImageDownloadComplete(SmartAdServerAdView view, boolean success) {
        Log.d("ads", "onAdImageDownloadComplete " + view + " " + success);
    }

    @Override
    public void onAdImageDownloadFailed(SmartAdServerAdView view, boolean success) {
        Log.d("ads", "onAdImageDownloadFailed " + view + " " + success);
    }


    //
    // SmartAdServerAdBannerViewDelegate
    //

    @Override
    public void onExpand(SmartAdServerAdBannerView bannerView) {
        Log.d("ads", "onExpand " + bannerView);
    }

    @Override
    public void onUnexpand(SmartAdServerAdBannerView bannerView) {
        Log.d("ads", "onUnexpand " + bannerView);
    }


    //
    // SmartAdServerAdInterstitialViewDelegate
    //

    @Override
    public void onAppear(SmartAdServerAdInterstitialView interstitialView) {
        Log.d("ads", "onAppear " + interstitialView);
    }

    @Override
    public void onDisappear(SmartAdServerAdInterstitialView interstitialView) {
        Log.d("ads", "onDisappear " + interstitialView);
    }

    /**
     * Must run before loadBannerAd, which uses the mBannerView and bannerResponseHandler assigned
     * here.
     */
    private void initBannerView() {
	
	    // 2) get a reference to the BannerView
	    mBannerView = (SASBannerView)findViewById(R.id.banner);
		
	    // 3) prepare the loading view
	    View loaderView = new SASRotatingImageLoader(this);
	    // ARGB color: partly transparent black behind the banner loader.
	    loaderView.setBackgroundColor(0x66000000);
	    mBannerView.setLoaderView(loaderView);
	    
	    // 4) (optional). Set the Base Url.
	    SASBannerView.setBaseUrl("http://www3.smartadserver.com");
	    
	    // 5) (optional) Create a response handler that will be called when the ad is loaded or failed.
	    bannerResponseHandler = new SASAdView.AdResponseHandler() {
		
		public void adLoadingCompleted(SASAdElement adElement) {
		    Log.i("Sample", "Banner loading completed");
		}
		
		public void adLoadingFailed(Exception e) {
		    Log.i("Sample", "Banner loading failed: " + e.getMessage());
		}
	    };
	}

    private void loadBannerAd() {
	
	    // 6) load the ad (10000 ms timeout)
	    mBannerView.loadAd(55588, "419818", 24036, true, "", bannerResponseHandler, 10000); 
	}

    /**
     * Must run before loadInterstitialAd, which uses mInterstitialView and
     * interstitialResponseHandler assigned here.
     */
    private void initInterstitialView() {
	
	    // 2) create the interstitial view
	    mInterstitialView = new SASInterstitialView(this);
	    
	    // 3) prepare the loading view
	    View loaderView = new SASRotatingImageLoader(this);
	    loaderView.setBackgroundColor(0xFFFFFFFF);
	    mInterstitialView.setLoaderView(loaderView);
	    
	    // 4) (optional). Set the Base Url.
	    SASInterstitialView.setBaseUrl("http://www3.smartadserver.com");
	    
	    // 5) (optional) add a SASAdView.OnStateChangeListener to the view to follow the MRAID state
	    mInterstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {
		
		@Override
		public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
		    // The MRAID state type is only logged; unknown types are ignored.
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
	    
	    // 6) (optional) Create a response handler that will be called when the ad is loaded or failed.
	    interstitialResponseHandler = new SASAdView.AdResponseHandler() {
		
		public void adLoadingCompleted(SASAdElement adElement) {
		    Log.i("Sample", "Interstitial loading completed");
		}
		
		public void adLoadingFailed(Exception e) {
		    Log.i("Sample", "Interstitial loading failed: " + e.getMessage());
		}
	    };
	}

    private void loadInterstitialAd() {
	
	    // 7) load the ad (10000 ms timeout)
	    mInterstitialView.loadAd(55588, "419818", 24038, true, "startup", interstitialResponseHandler, 10000); 
	}
    
    /**
     * Handles both request kinds: check-program replies drive the bar and the received flag, and
     * next-program replies start the live flow. A null result takes the fallback branch for either
     * kind.
     */
    @Override
	public void onGetServerResponse(JSONObject result, boolean correct, int errorCode, int typeRequest) {
    	
    	if (result != null) {
    		
    		if (typeRequest == Defines.WS_TYPE_CHECK_PROGRAM) {
    			received = true;
    			try {
    				// getBoolean throws JSONException when "txt" is missing or not a boolean,
    				// leaving the bars unchanged while received is already true.
    				hayPrograma = result.getBoolean("txt");
    				
    				if (hayPrograma) {
    					withProgram.setVisibility(View.VISIBLE);
    					withoutProgram.setVisibility(View.GONE);
    				}
    				else {
    					withProgram.setVisibility(View.GONE);
    					withoutProgram.setVisibility(View.VISIBLE);
    				}
    			} catch (JSONException e1) {
    				e1.printStackTrace();
    			}
    		}
    		else if (typeRequest == Defines.WS_TYPE_NEXT_PROGRAM){
    			Programa programa;
    			try {
    				programa = Util.getPrograma(this, result.getString("content"));
    				
    				Date now = new Date();
    				long milis = 0;

    				// milis is the program start plus the first word's offset, so the program must
    				// contain at least one word.
    				milis += programa.getStartDate();
    				milis += programa.getWords().get(0).getTimeSpanIn();

    				// start 15 seconds before the first word, in seconds
    				startTime = (milis - 15*1000) / 1000;

    				SharedPreferences userData = getSharedPreferences("USER_DATA", MODE_PRIVATE);
    				long timeShift = userData.getLong("timeShift", 0);

    				// Example: milis 100000 gives startTime 85; a clock of 92000 ms with timeShift
    				// 2000 gives 90 s, so ahora = 85 - 90 = -5.
    				long ahora = System.currentTimeMillis();

    				long aux = ((long)startTime);
    				ahora -= timeShift;

    				ahora /= 1000;

    				// ahora now holds the seconds left until startTime; negative means the start
    				// point has already passed.
    				ahora = aux - ahora;

    				// Already started opens the channel selector and otherwise the countdown; both
    				// receive the parsed program as the "PROGRAMA" parcelable.
    				if (ahora < 0) {
    					Intent intent = new Intent(MainMenuActivity.this, ChannelSelectorActivity.class);
    					Bundle b = new Bundle();
    					b.putParcelable("PROGRAMA", programa);
    					intent.putExtras(b);

    					startActivity(intent);
    				}
    				else {
    					Intent intent = new Intent(MainMenuActivity.this, CountDownActivity.class);
    					Bundle b = new Bundle();
    					b.putParcelable("PROGRAMA", programa);
    					intent.putExtras(b);

    					startActivity(intent);
    				}
    				intento = 0;
    			} catch (IOException e) {
    				e.printStackTrace();

    				Intent intent = new Intent(MainMenuActivity.this, CountDownActivity.class);

    				startActivity(intent);
    			} catch (JSONException e) {
    				e.printStackTrace();
    				
    				// With MAX_INTENTOS 3, intento 0, 1 and 2 each resend, so the fourth
    				// consecutive JSON failure shows the toast and resets the count.
    				if (intento < MAX_INTENTOS) {
    					Log.d("INTENTO", "Reenviando intento de obtención de programa");
    					DirecteWS directeWS = new DirecteWS(MainMenuActivity.this, 3);
    					directeWS.setOnGetServerResponse(MainMenuActivity.this);
    					directeWS.getNextProgram();
    					
    					intento++;
    				}
    				else {
    					intento = 0;
    					Toast.makeText(MainMenuActivity.this, "Hi ha algun problema de connexió. Prova més tard", Toast.LENGTH_SHORT).show();
    				}
    			}
    		}
    	}
    	else {
    		// A failed check hides the live bar and clears received, so the live button goes to
    		// PreHomeActivity.
    		if (typeRequest == Defines.WS_TYPE_CHECK_PROGRAM) {
    			received = false;
    			withProgram.setVisibility(View.GONE);
    			withoutProgram.setVisibility(View.VISIBLE);
    		}
    		else {
    			// A null next-program reply opens the countdown without a program extra.
    			Intent intent = new Intent(MainMenuActivity.this, CountDownActivity.class);	
    			startActivity(intent);
    		}
    	}
	}
}
