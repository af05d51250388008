/*
 * Shows an animated intro card before a round of the phrase game and starts the round when the
 * player taps to continue. onCreate loads fonts and staggers slide-ins for the title and time
 * lines and a fade-in for the touch prompt. It keeps the continue button disabled until that fade
 * ends. Continuing re-initialises the shared game data and statistics, records start times and
 * opens the tabbed game screen. Screen analytics are reported on each resume, and the music
 * follows the paused, focused and screenButtonClicked flags.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.lorlezo.dataModel.FraseShared;
import com.lorlezo.thirds.TrackingHelper;
import com.lorlezo.util.ApplicationMonitor;
import com.lorlezo.util.FraseDesfetaStatistics;
import com.lorlezo.util.MusicPlayer;

import dorrevex.screens.R;

import java.util.HashMap;

public class FraseDefestaSeparatorActivity extends Activity {

	private View touchScreen;

	private Button buttonTouchToContinue;
	private Animation animationTouchScreen;

	/**
	 * These flags are combined by resolveMusicState: activity paused, window focused, and leaving
	 * through one of this screen's own buttons.
	 */
	private boolean paused, focused, screenButtonClicked;

	private Typeface boldType, lightType, regularType;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.frase_defesta_separator);

		boldType = Typeface.createFromAsset(getAssets(), "fonts/DINBold.otf");
		lightType = Typeface.createFromAsset(getAssets(), "fonts/DINLight.otf");
		regularType = Typeface.createFromAsset(getAssets(), "fonts/DINNextLTPro-Regular.otf");

		View levelTitle = findViewById(R.id.level_title);
		View levelTime = findViewById(R.id.level_time);
		touchScreen = findViewById(R.id.touch_screen);

		TextView title = (TextView) findViewById(R.id.level_title_text);
		TextView time = (TextView) findViewById(R.id.level_words_text);
		TextView touch = (TextView) findViewById(R.id.touch_screen_text);

		title.setTypeface(regularType);
		time.setTypeface(boldType);
		touch.setTypeface(regularType);

		buttonTouchToContinue = (Button) findViewById(com.facebook.android.R.id.button);
		ImageButton buttonInfo = (ImageButton) findViewById(R.id.buttonInfo);

		Animation animationLevelTitle = AnimationUtils.loadAnimation(this,
				R.layout.move_right_animation);
		animationLevelTitle.setStartOffset(Defines.LEVEL_SEPARATOR_ANIMATION_OFFSET);
		Animation animationLevelTime = AnimationUtils.loadAnimation(this,
				R.layout.move_right_animation);
		animationLevelTime.setStartOffset(Defines.LEVEL_SEPARATOR_ANIMATION_OFFSET + 300);
		animationTouchScreen = AnimationUtils.loadAnimation(this, R.layout.alpha_appear_animation);
		animationTouchScreen.setStartOffset(Defines.LEVEL_SEPARATOR_ANIMATION_OFFSET + 600);
		// The end of the prompt's fade-in is the only place the continue button is enabled, so
		// taps during the intro have no effect.
		animationTouchScreen.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (buttonTouchToContinue != null)
					buttonTouchToContinue.setEnabled(true);
			}
		});
		// setAnimation attaches the fade without an explicit start, so it begins when the view is
		// next drawn. The two lines below start their animations at once.
		touchScreen.setAnimation(animationTouchScreen);

		levelTitle.startAnimation(animationLevelTitle);
		levelTime.startAnimation(animationLevelTime);

		buttonTouchToContinue.setEnabled(false);
		buttonTouchToContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				screenButtonClicked = true;
				// The answer area spans the cached device width. That width is filled at the end
				// of onCreate, before any click can arrive.
				Defines.FRASE_ANSWER_RECT.set(0, 0, Defines.DEVICE_WIDTH, Defines.FRASE_ANSWER_FRAME_HEIGHT);
				FraseShared.getInstance().initSharedData();
				Intent i = new Intent(FraseDefestaSeparatorActivity.this, FraseDefestaTabActivity.class);

				startActivity(i);
				finish();
				// Statistics are reset first and the sentence and game start times recorded after,
				// so timing begins at this tap.
				com.lorlezo.util.FraseDesfetaStatistics.resetFraseDesfeta(getApplication());
				FraseDesfetaStatistics.setStartSentenceTime();
				FraseDesfetaStatistics.setStartGameTime();

			}
		});

		buttonInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The info screen opens on top without finishing this one, and the flag stops the
				// resulting focus loss from pausing the music.
				screenButtonClicked = true;
				Intent i = new Intent(FraseDefestaSeparatorActivity.this, InfoActivity.class);
				i.putExtra(Defines.GAME_INFO_INTENT_EXTRA, Defines.FRASE_DEFESTA_GAME_INFO);
				startActivity(i);
			}
		});

		int height = Defines.DEVICE_HEIGHT;
		int width = Defines.DEVICE_WIDTH;
		// Device size is written to Defines only when both cached values are still zero.
		if (width == 0 && height == 0) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			Defines.DEVICE_HEIGHT = display.getHeight();
			Defines.DEVICE_WIDTH = display.getWidth();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		comScore.onEnterForeground();
		Config.collectLifecycleData();

		// The screen state and its fixed context data are sent on every resume, so returning from
		// the info screen reports them again.
		Config.setContext(getApplicationContext());
		HashMap<String, Object> contextData = new HashMap<String, Object>();
		contextData.put("nomApp", "El Gran Dictat");
		contextData.put("seccioPrincipal", "TV3");
		contextData.put("seccioApp", "Joc");
		contextData.put("subseccioApp", "No informat");
		contextData.put("nomPantalla", "La frase desfeta");
		contextData.put("contingutMultimedia", "Sense multim\u00e8dia");

		Analytics.trackState("La frase desfeta", contextData);

		screenButtonClicked = false;
		paused = false;
		ApplicationMonitor.getInstance().resumeAfterBackground();
		TrackingHelper.startActivity(this);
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
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		focused = hasFocus;
		resolveMusicState();
	}

	/**
	 * Plays frase_defesta_music from the start if it is not playing and resumes it otherwise. When
	 * paused or unfocused, the music pauses unless a screen button caused the change. The flag is
	 * reset only in onResume.
	 */
	private void resolveMusicState() {
		if (!paused && focused) {
			if (!MusicPlayer.getInstance().isPlaying(R.raw.frase_defesta_music)) {
				MusicPlayer.getInstance().playMusic(R.raw.frase_defesta_music, getApplicationContext());
			} else {
				MusicPlayer.getInstance().resumeMusic(R.raw.frase_defesta_music);
			}
		} else {
			if (!screenButtonClicked) {
				MusicPlayer.getInstance().pauseMusic();
			}

		}
	}

	/**
	 * Back opens the game menu and finishes this screen.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = new Intent(this, GameMenuActivity.class);
		startActivity(i);
		finish();
	}
}
