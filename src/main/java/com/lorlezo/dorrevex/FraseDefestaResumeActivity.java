/*
 * Shows the end-of-round summary for the phrase game, all read from the FraseShared singleton: the
 * correctly answered phrases one at a time with their author, the count of correct phrases, the
 * bonus and the time left. onCreate loads fonts, reports the screen state to Adobe Analytics,
 * wires the phrase arrows and exit buttons, and then renders index currentFrase through
 * showResultForWord. The lifecycle callbacks and resolveMusicState share the paused, focused and
 * screenButtonClicked flags, so that leaving through one of this screen's own buttons does not
 * pause the game music.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.flurry.android.FlurryAgent;
import com.lorlezo.dataModel.FraseShared;
import com.lorlezo.thirds.TrackingHelper;
import com.lorlezo.util.ApplicationMonitor;
import com.lorlezo.util.FraseDefestaCounter;
import com.lorlezo.util.FraseDesfetaStatistics;
import com.lorlezo.util.MusicPlayer;

import dorrevex.screens.R;

import java.util.HashMap;

public class FraseDefestaResumeActivity extends Activity {

	/**
	 * paused follows onPause and onResume, and focused follows window focus. screenButtonClicked
	 * marks that the screen is being left through its own buttons, and resolveMusicState combines
	 * all three.
	 */
	private boolean paused, focused, screenButtonClicked;

	/**
	 * Index into the answered-phrase list, kept between 0 and getNumberOfFrases() - 1 by the arrow
	 * listeners.
	 */
	int currentFrase = 0;
	private Typeface mediumType, lightType;
	private Typeface regularType;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		FlurryAgent.logEvent(Defines.FLURRY_EVENT_GAME_RESUME_FRASE_DESFETA);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frase_defesta_resume);

		lightType = Typeface.createFromAsset(getAssets(), "fonts/DINLight.otf");
		mediumType = Typeface.createFromAsset(getAssets(), "fonts/DINMedium.otf");
		regularType = Typeface.createFromAsset(getAssets(), "fonts/DINNextLTPro-Regular.otf");

		ImageButton backToMenuButton = (ImageButton) findViewById(R.id.button_back);
		ImageButton goToRankingButton = (ImageButton) findViewById(R.id.button_ranking);
		ImageButton playAgainButton = (ImageButton) findViewById(R.id.button_play_again);
		ImageButton goShareButton = (ImageButton) findViewById(R.id.button_share);
		ImageButton goToNextFrase = (ImageButton) findViewById(R.id.nextFrase);
		ImageButton goToPrevFrase = (ImageButton) findViewById(R.id.prevFrase);

		Config.setContext(getApplicationContext());
		HashMap<String, Object> contextData = new HashMap<String, Object>();
		contextData.put("nomApp", "El Gran Dictat");
		contextData.put("seccioPrincipal", "TV3");
		contextData.put("seccioApp", "Joc");
		contextData.put("subseccioApp", "No informat");
		contextData.put("nomPantalla", "Resum del joc");
		contextData.put("contingutMultimedia", "Sense multim\u00e8dia");

		Analytics.trackState("Resum del joc", contextData);

		goToNextFrase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Advances only while a later phrase exists: with 3 phrases, indices 0 to 2 are
				// reachable and a press at 2 does nothing. The pre-increment updates currentFrase
				// before it is rendered.
				if (currentFrase < FraseShared.getInstance().getNumberOfFrases() - 1) {
					showResultForWord(++currentFrase);
				}
			}
		});

		goToPrevFrase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops at the first phrase, so currentFrase never goes below zero.
				if (currentFrase > 0) {
					showResultForWord(--currentFrase);
				}
			}
		});

		backToMenuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set before leaving so that the focus loss that follows does not pause the music.
				screenButtonClicked = true;

				onBackPressed();

				Intent i = new Intent(FraseDefestaResumeActivity.this, MainMenuActivity.class);
				// Shared game data is re-initialised before the main menu opens, so the next game
				// starts from fresh shared data.
				FraseShared.getInstance().initSharedData();
				startActivity(i);
				finish();
			}
		});

		goToRankingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent(Defines.FLURRY_EVENT_ENTER_RANKING_FRASE_DESFETA);
				screenButtonClicked = true;
				Intent i = new Intent(FraseDefestaResumeActivity.this, RankingActivity.class);
				// These flags tell the ranking screen it was opened from this game's summary, not
				// from the menu or the other game. The score passed with them comes from the
				// shared state.
				i.putExtra(Defines.RANKING_COME_FROM_MENU, false);
				i.putExtra(Defines.RANKING_FRASE_DEFESTA, true);
				i.putExtra(Defines.RANKING_GRAN_DICTAT, false);
				i.putExtra(Defines.RANKING_SCORE,
						FraseShared.getInstance().getIntSharedScore());
				startActivity(i);
				finish();
			}
		});

		playAgainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent(Defines.FLURRY_EVENT_PLAY_AGAIN_FRASE_DESFETA);
				screenButtonClicked = true;
				Intent i = new Intent(FraseDefestaResumeActivity.this,
						FraseDefestaSeparatorActivity.class);
				startActivity(i);
				finish();
				// Statistics are reset after the separator screen is started, and that screen's
				// continue button resets them again along with the start times.
				com.lorlezo.util.FraseDesfetaStatistics.resetFraseDesfeta(getApplication());
			}
		});

		goShareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				screenButtonClicked = true;
				Intent i = new Intent(FraseDefestaResumeActivity.this,
						FraseDefestaGameOverActivity.class);
				startActivity(i);
				finish();
			}
		});

		// With no correct phrase there is nothing to browse, so both arrows lose their background
		// and listener and the phrase area shows a centred gray message instead.
		if (FraseShared.getInstance().getCorrectFrases() == 0) {
			goToNextFrase.setBackgroundDrawable(null);
			goToPrevFrase.setBackgroundDrawable(null);

			goToNextFrase.setOnClickListener(null);
			goToPrevFrase.setOnClickListener(null);

			TextView view = (TextView) findViewById(R.id.correctFrase);

			TextView correctFrase = (TextView) findViewById(R.id.correctFrase);
			correctFrase.setTextSize(20);
			correctFrase.setTypeface(regularType);
			correctFrase.setTextColor(getResources().getColor(R.color.gray_game_over));
			correctFrase.setGravity(Gravity.CENTER);
			correctFrase.setText("NO HAS ENCERTAT CAP FRASE");

		}

		// Renders phrase 0 or, with no correct phrase, fills only the count, bonus and time
		// fields.
		showResultForWord(currentFrase);
	}

	/**
	 * Marks the exit as button-driven so the music keeps playing, then finishes. The back-to-menu
	 * button goes through here too.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		screenButtonClicked = true;
		finish();
	}

	/**
	 * Refreshes every summary field. The phrase comes from the answered list at currentFrase,
	 * which the arrow listeners move before calling, so the phrase shown follows that field.
	 */
	private void showResultForWord(int index) {

		TextView correctFrase = (TextView) findViewById(R.id.correctFrase);
		correctFrase.setTypeface(mediumType);

		TextView completedFrases = (TextView) findViewById(R.id.frases_completed_text);
		completedFrases.setTypeface(lightType);
		TextView timeLeft = (TextView) findViewById(R.id.time_left);
		timeLeft.setTypeface(lightType);

		TextView bonus = (TextView) findViewById(R.id.bonus);
		bonus.setTypeface(lightType);

		if (FraseShared.getInstance().getCorrectFrases() != 0) {

			// BufferType.SPANNABLE makes getText() return a Spannable, so the cast below works and
			// a colour span can be attached.
			correctFrase.setText(FraseShared.getInstance().getAnsweredfrasesArray()
					.get(currentFrase).getFraseFull()
					+ " / "
					+ FraseShared.getInstance().getAnsweredfrasesArray().get(currentFrase)
							.getFraseAuthor(), TextView.BufferType.SPANNABLE);
			// The gray span starts at the end of the phrase text. For phrase "Hola" and author
			// "X", the text "Hola / X" has length 8, so characters 4 to 8 (" / X") turn gray.
			Spannable str = (Spannable) correctFrase.getText();
			// Author part shown in gray
			str.setSpan(new ForegroundColorSpan(Color.GRAY), FraseShared.getInstance()
					.getAnsweredfrasesArray().get(currentFrase).getFraseFull().length(),
					correctFrase.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			correctFrase.setText(str);

			// Uses the singular label for exactly one correct phrase and the plural label for two
			// or more.
			if (FraseShared.getInstance().getCorrectFrases() == 1) {
				completedFrases.setText(FraseShared.getInstance().getCorrectFrases()
						+ " FRASE ENCERTADA");
			} else {
				completedFrases.setText(FraseShared.getInstance().getCorrectFrases()
						+ " FRASES ENCERTADES");

			}
			completedFrases.setTextSize(21);

		} else {

			TextView completedFrases1 = (TextView) findViewById(R.id.frases_completed_text_none);
			completedFrases1.setTypeface(lightType);
			completedFrases1.setText("NO HAS ENCERTAT CAP FRASE");
		}
		bonus.setText(FraseShared.getInstance().getBonus() + " BONUS");
		// Copies the countdown's remaining time into the shared state first, so the minutes and
		// seconds read next match the counter.
		FraseShared.getInstance().setTimeLeft(FraseDefestaCounter.getTimeLeft());
		timeLeft.setText(FraseShared.getInstance().getMinutesLeft() + "' "
				+ FraseShared.getInstance().getSecondsLeft() + "'' RESTANTS");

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
		// Cleared on each resume, so a later focus loss pauses the music unless a button on this
		// screen sets the flag again.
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
	 * When the activity is resumed and focused, game_music starts if it is not playing and is
	 * resumed otherwise. In any other state the music pauses only if the exit did not come from a
	 * screen button, and the flag is then cleared.
	 */
	private void resolveMusicState() {
		if (!paused && focused) {
			if (!MusicPlayer.getInstance().isPlaying(R.raw.game_music)) {
				MusicPlayer.getInstance().playMusic(R.raw.game_music, getApplicationContext());
			} else {
				MusicPlayer.getInstance().resumeMusic(R.raw.game_music);
			}
		} else {
			// Llamada por menu o botones de la misma pantalla-> no pausa
			if (!screenButtonClicked) {
				MusicPlayer.getInstance().pauseMusic();
			}
			screenButtonClicked = false;
		}
	}

}
