/*
 * Shows the instructions image for one of three games, chosen by an integer extra on the launching
 * intent, and reports a matching analytics screen state when it opens. The same id decides the
 * back-press tracking and whether this screen controls the shared menu music. The flags paused,
 * focused and screenButtonClicked are updated by the lifecycle and focus callbacks.
 * resolveMusicState reads them to pause or resume the music player singleton. Either back button
 * marks the click before finishing, so leaving through them does not pause the music.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.lorlezo.thirds.TrackingHelper;
import com.lorlezo.util.ApplicationMonitor;
import com.lorlezo.util.MusicPlayer;

import dorrevex.screens.R;

import java.util.HashMap;

public class InfoActivity extends Activity {

	/**
	 * Read once in onCreate through onNewIntent; every later branch (image, tracking, music, back
	 * press) keys off this value.
	 */
	private int gameId;
	/**
	 * paused follows onPause/onResume, focused follows window focus, and screenButtonClicked
	 * records that this screen's own button caused the coming focus loss; resolveMusicState
	 * combines all three.
	 */
	private boolean screenButtonClicked, paused, focused;
	private ImageView gameInfoImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Called directly so gameId is filled in before the switch below chooses the image and the
		// tracked screen; the intent must carry extras holding the game-info key.
		this.onNewIntent(getIntent());
		setContentView(R.layout.instruccions);
		gameInfoImg = (ImageView) findViewById(R.id.gameInfoImg);
		Button buttonBack_1 = (Button) findViewById(R.id.button_back_info_1);
		Button buttonBack_2 = (Button) findViewById(R.id.button_back_info_2);
		
		// The analytics configuration gets the application context before any trackState call in
		// the switch.
		Config.setContext(getApplicationContext());
		
		// A known id sets its image and sends one screen state; an unknown id keeps the layout's
		// default image and sends nothing.
		switch (gameId) {
		case Defines.GRAN_DICTAT_GAME_INFO: {
			gameInfoImg.setImageResource(R.drawable.instruccions_prova_dictat);
			
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("nomApp", "El Gran Dictat");
			data.put("seccioPrincipal", "TV3");
			data.put("seccioApp", "Joc");
			data.put("subseccioApp", "No informat");
			data.put("nomPantalla", "Instruccions El gran dictat");
			data.put("contingutMultimedia", "Sense multimèdia");
			Analytics.trackState("Instruccions El gran dictat", data);
			
			break;
		}
		case Defines.FRASE_DEFESTA_GAME_INFO: {
			
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("nomApp", "El Gran Dictat");
			data.put("seccioPrincipal", "TV3");
			data.put("seccioApp", "Joc");
			data.put("subseccioApp", "No informat");
			data.put("nomPantalla", "Instruccions la frase desfeta");
			data.put("contingutMultimedia", "Sense multimèdia");
			Analytics.trackState("Instruccions la frase desfeta", data);
			
			gameInfoImg.setImageResource(R.drawable.instruccions_prova_frase);
			break;
		}
		case Defines.GRAN_DICTAT_LIVE_GAME_INFO: {
			gameInfoImg.setImageResource(R.drawable.instruccions_live);
			AbsoluteLayout layout = (AbsoluteLayout) findViewById(R.id.linearLayout1);
			// Live mode pauses the menu music. resolveMusicState skips the live game, so focus changes
			// never resume it here.
			MusicPlayer.getInstance().pauseMusic();
			MusicPlayer.getInstance().setMenuMusicEnabled(true);			
			
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("nomApp", "El Gran Dictat");
			data.put("seccioPrincipal", "TV3");
			data.put("seccioApp", "Juga en directe");
			data.put("subseccioApp", "No informat");
			data.put("nomPantalla", "Instruccions EGD en directe");
			data.put("contingutMultimedia", "Sense multimèdia");
			Analytics.trackState("Instruccions EGD en directe", data);
			
			break;
		}
		default:
			break;
		}
		
                buttonBack_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                                // Set before finish so the focus loss that follows skips the
                                // pause, leaving the music running for the screen underneath.
                                screenButtonClicked = true;
				finish();
			}
		}); 
                buttonBack_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                                screenButtonClicked = true;
				finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Bundle.getInt yields 0 when the key is missing, so an intent without the extra lands in
		// the default case.
		gameId = this.getIntent().getExtras().getInt(Defines.GAME_INFO_INTENT_EXTRA);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		comScore.onExitForeground();
		
		Config.pauseCollectingLifecycleData();
		
		paused = true;
		TrackingHelper.stopActivity();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		comScore.onEnterForeground();
		
		Config.collectLifecycleData();
		
		// Cleared on each resume so a flag left over from an earlier tap cannot block a later
		// pause.
		screenButtonClicked = false;
		paused = false;
		ApplicationMonitor.getInstance().resumeAfterBackground();
		TrackingHelper.startActivity(this);

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		focused = hasFocus;
		resolveMusicState();
	}

	/**
	 * Example: a back tap sets screenButtonClicked, focus is lost, nothing is paused and the flag
	 * resets; pressing Home instead loses focus with the flag false, so the music pauses.
	 * Regaining focus while not paused resumes it.
	 */
	private void resolveMusicState() {
		if (gameId != Defines.GRAN_DICTAT_LIVE_GAME_INFO) {
			if (paused || !focused) {
				if (!screenButtonClicked) {
					MusicPlayer.getInstance().pauseMusic();
				}
				screenButtonClicked = false;
			}
			else MusicPlayer.getInstance().resumeMusic();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Swaps the instructions drawable for a transparent color resource as the activity is
		// destroyed.
		gameInfoImg.setImageResource(android.R.color.transparent);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Only leaving the dictation instructions re-reports the dictation game screen; the other
		// ids send nothing on back.
		if (gameId == Defines.GRAN_DICTAT_GAME_INFO) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("nomApp", "El Gran Dictat");
			data.put("seccioPrincipal", "TV3");
			data.put("seccioApp", "Joc");
			data.put("subseccioApp", "No informat");
			data.put("nomPantalla", "El gran dictat");
			data.put("contingutMultimedia", "Sense multimèdia");
			Analytics.trackState("El gran dictat", data);
		}
	}
}
