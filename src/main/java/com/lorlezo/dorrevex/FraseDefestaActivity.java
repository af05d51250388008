/*
 * Runs one round of a sentence-ordering game. The player drags sentence parts into place while a
 * countdown runs, and sounds, music and the score display follow the state of play. onCreate loads
 * fonts, registers the accelerometer and builds the parts and the current Frase, which it stores
 * in the FraseShared singleton. Parts, timers and score animations report back by posting Bundles
 * to the single handler, which checks boolean keys in a fixed order to handle completion, next
 * sentence, bonus, layout and the two routes to the game-over screen. Window focus and the pause
 * dialog pause and resume timers, sound and music, guided by the paused, focused and
 * isInPauseDialog flags.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.flurry.android.FlurryAgent;
import com.lorlezo.customs.CustomTextView;
import com.lorlezo.dataModel.Frase;
import com.lorlezo.dataModel.FraseShared;
import com.lorlezo.thirds.TrackingHelper;
import com.lorlezo.util.FraseDefestaBonusCounter;
import com.lorlezo.util.FraseDefestaCounter;
import com.lorlezo.util.FraseDesfetaStatistics;
import com.lorlezo.util.MusicPlayer;
import com.lorlezo.util.NextWordTimer;
import com.lorlezo.util.ResetCounter;
import com.lorlezo.util.SoundPlayer;
import com.lorlezo.util.UpdateScore;

import dorrevex.screens.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FraseDefestaActivity extends Activity {	
	public static final String PREFS_NAME = "MyPrefsFile";
	public RelativeLayout screen;
	
	public ImageButton pauseButton;
	public ImageButton nextFrase;
	public ImageButton prevFrase;
		
	public Frase currentFrase;
	public int activityId;
	
	public TextView answerTextView, fraseAuthorTextView;
	TextView minutes, seconds, shadowFrase;
	
	private Typeface boldType;
	private Typeface mediumType;
	private Typeface lightType;
	private Typeface regularType;
	private TextView placeholder;
	
	/**
	 * Set the first time a FRASE_CAN_REORDER message arrives, so orderFrases lays the parts out
	 * only once per activity instance.
	 */
	private boolean wasOrdered = false;
	/**
	 * Set by either game-over branch of the handler. onResume then leaves the tic-tac sound off,
	 * and the next-word branch zeroes the shared counter instead of resuming the countdown.
	 */
	private boolean gameOver = false;
	/**
	 * Mirrors window focus; resolveMusicState needs both this and !paused before it plays music.
	 */
	private boolean focused;
	private boolean paused;
	/**
	 * True while the pause dialog is open, so onPause and onResume skip the work that Continue
	 * does itself.
	 */
	private boolean isInPauseDialog;

	/**
	 * Once true, dragt returns false for every touch, so parts can no longer be moved after the
	 * game-over screen is started.
	 */
	private boolean finished = false;
	
	public FrameLayout board;
	public NextWordTimer nextFraseCounter;
	
	/**
	 * True from the moment a sentence is completed until the NextWordTimer starts. If Continue in
	 * the pause dialog still finds it true, it starts its own 100 ms timer so the game still moves
	 * to the next sentence.
	 */
	private boolean goToNextFrase = false;
	UpdateScore scoreAnimation;
	/**
	 * Score shown by the previous updateScore call, passed to UpdateScore as the starting value of
	 * the next animation.
	 */
	public int lastScore;

	public SensorManager mSensorManager;
	public float mAccel; // acceleration apart from gravity 
	public float mAccelCurrent; // current acceleration including gravity 
	public float mAccelLast; // last acceleration including gravity
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);     
		setContentView(R.layout.frase_defesta);
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The listener is unregistered in onPause and onStop, and registered again in onResume
		// (outside the dialog) and by Continue.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		mAccel = 0.00f;
		// Both readings start at gravity so the first sample gives a difference near zero. If they
		// started at 0, a phone at rest (about 9.8) would exceed the threshold of 8 at once and
		// replay the audio.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
		
		boldType = Typeface.createFromAsset(getAssets(), "fonts/DINBold.otf");
		mediumType = Typeface.createFromAsset(getAssets(), "fonts/DINMedium.otf");
		lightType = Typeface.createFromAsset(getAssets(), "fonts/DINLight.otf");
		regularType = Typeface.createFromAsset(getAssets(),"fonts/DINNextLTPro-Regular.otf");		
		
		// Must be found before initFrases, which hides it once a part has already been grabbed in
		// this session.
		placeholder = (TextView) findViewById(R.id.txtPlaceholder);
		placeholder.setTextSize(20);
		placeholder.setTypeface(regularType);
		
		// Gives the lifecycle tracking a context before onResume calls collectLifecycleData.
		Config.setContext(this.getApplicationContext());
		initFrases();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		comScore.onEnterForeground();
		Config.collectLifecycleData();
		paused = false;
		TrackingHelper.startActivity(this);
		// The ticking sound comes back only while the game is still running.
		if (!gameOver)
			FraseShared.getInstance().resumeTicTacSound();
		
		// While the pause dialog is open, only the flags and tracking are restored. The rest waits
		// for the dialog's Continue button.
		if (!isInPauseDialog) {
			TextView minutes = (TextView) findViewById(R.id.minutes);
			TextView seconds = (TextView) findViewById(R.id.seconds);
			// The counter is reached through static calls, so its views and handler are pointed at
			// this instance's views on each resume.
			FraseDefestaCounter.setMinTextView(minutes);
			FraseDefestaCounter.setSecTextView(seconds);
			FraseDefestaCounter.setHandler(handler);
			// With animateScore false, the score is written directly without the counting
			// animation.
			updateScore(false, false);
			
			screen = (RelativeLayout) findViewById(R.id.screen);
			Animation anim = AnimationUtils.loadAnimation(this, R.layout.alpha_appear_animation);
			anim.setDuration(300);
			screen.setAnimation(anim);
			
			// Restarts the bonus countdown each time the screen comes back.
			initBonusCount();
			FraseShared.getInstance().setSoundContext(getApplicationContext());
			mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,Defines.flurryKey);
		FlurryAgent.logEvent(Defines.FLURRY_EVENT_ENTER_FRASE_DESFETA);
	}
	@Override
	protected void onStop() {
		// Stops the accelerometer and the ticking when the screen is no longer visible; onStart
		// does not restore them, so onResume does.
		mSensorManager.unregisterListener(mSensorListener);
		FraseShared.getInstance().stopTicTacSound();
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
		Config.pauseCollectingLifecycleData();
		TrackingHelper.stopActivity();
		mSensorManager.unregisterListener(mSensorListener);
		paused = true;

		if (!isInPauseDialog) {
			// When the pause button opened the dialog, it has already paused the timers.
			pauseTimers();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		focused = hasFocus;
		
		// Focus loss also happens when the pause dialog takes the window, so the counter, sounds,
		// music and timers all stop while it is shown.
		FraseDefestaCounter.setIsOnPause(!focused);
		resolveSoundState();
		resolveMusicState();
		resolveTimersState();
	}
	
	/**
	 * On focus, resetCount restarts the countdown only if it has stopped ticking, then the
	 * NextWordTimer continues from where it was paused.
	 */
	private void resolveTimersState() {
		if (focused) {
			resetCount();
			resumeTimers();
		} else {
			pauseTimers();
		}
	}

	private void resolveSoundState() {
		if (focused) {
			SoundPlayer.getInstance().resumeSound();
		} else {
			SoundPlayer.getInstance().pauseSound();
		}
	}
	
	/**
	 * Music needs both a resumed activity and window focus. For example, after onPause sets
	 * paused, the music pauses even if focus is still reported. If the track is not playing it
	 * starts, otherwise it resumes.
	 */
	private void resolveMusicState() {
		if (!paused && focused) {
			if (!MusicPlayer.getInstance().isPlaying(R.raw.frase_defesta_music))
				MusicPlayer.getInstance().playMusic(R.raw.frase_defesta_music, getApplicationContext());
			else
				MusicPlayer.getInstance().resumeMusic(R.raw.frase_defesta_music);
		} else {
			MusicPlayer.getInstance().pauseMusic();
		}
	}

	/**
	 * Wires the timer text, the answer view and the navigation buttons, then binds the
	 * sentence-part views and creates the Frase that owns them.
	 */
	public void initFrases() {		
		minutes = (TextView) findViewById(R.id.minutes);
		seconds = (TextView) findViewById(R.id.seconds);
		minutes.setTypeface(mediumType);
		seconds.setTypeface(mediumType);
		
		answerTextView = (TextView) findViewById(R.id.answeredFrase);
		answerTextView.setTypeface(mediumType);
		fraseAuthorTextView = (TextView) findViewById(R.id.fraseAuthor);
		
		pauseButton = (ImageButton) findViewById(R.id.button_pause);
		pauseButton.setOnClickListener(pauseButtonListener);
		
		nextFrase = (ImageButton) findViewById(R.id.nextFrase);
		nextFrase.setOnClickListener(nextFraseListener);
		
		prevFrase = (ImageButton) findViewById(R.id.prevFrase);
		prevFrase.setOnClickListener(prevFraseListener);

		if (FraseShared.getInstance().isHasDrawnPlaceholder()) {
			answerTextView.setBackgroundDrawable(null);
			placeholder.setVisibility(View.INVISIBLE);
		}
		
		// Part ids are reached by incrementing from frase_1, so the generated ids for the parts
		// must be consecutive. Part i uses frase_1 + i.
		int fraseId = R.id.frase_1;

		board = (FrameLayout) findViewById(R.id.frasesLayout);
		
		CustomTextView frasePart;
		ArrayList<CustomTextView> fraseArray = new ArrayList<CustomTextView>();	
		
		
		for (int i=0; i<Defines.FRASE_NUMBER_OF_PARTS; i++) {
			frasePart = (CustomTextView) findViewById(fraseId);
			
			frasePart.setTypeface(mediumType);
			frasePart.setOnTouchListener(dragt);
			
			fraseArray.add(frasePart);
			// Each part posts its drop results to the shared handler.
			frasePart.setMyHandler(handler);
			fraseId++;
		}
		
		currentFrase = new Frase(this, handler);
		// The Frase is kept in the singleton; later sentence switching and scoring go through
		// FraseShared rather than this field.
		FraseShared.getInstance().insertFrase(currentFrase);
		
		currentFrase.setFraseArray(fraseArray);
		fraseAuthorTextView.setText(currentFrase.getFraseAuthor());
		fraseAuthorTextView.setTypeface(boldType);

		// Stops any sound still playing before the unordered audio of the new sentence starts.
		SoundPlayer.getInstance().stopSounds();
		SoundPlayer.getInstance().playSound(currentFrase.getFraseUnorderedAudio(),this);
	}
	
	public void resetCount(){
		// Guarded so that focus changes do not restart a countdown already running; the views and
		// handler are rebound either way.
		if(!FraseDefestaCounter.isTicking()) {
			FraseDefestaCounter.create(this);
			FraseDefestaCounter.startCountdown();
		}			
		
		FraseDefestaCounter.setMinTextView(minutes);
		FraseDefestaCounter.setSecTextView(seconds);
		FraseDefestaCounter.setHandler(handler);
		
	}
	/**
	 * Also called after every correct part, so each correct placement restarts the bonus
	 * countdown.
	 */
	public void initBonusCount(){
		FraseDefestaBonusCounter.create();
		FraseDefestaBonusCounter.startCountdown();
		FraseDefestaBonusCounter.setContext(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// The countdown is cancelled before leaving so it does not keep running behind the menu
		// screen.
		FraseDefestaCounter.cancelCountdown(true);
		Intent i = new Intent(this, GameMenuActivity.class);
		startActivity(i);
		finish();
	}
	
	/**
	 * Runs when the ordered audio of a finished sentence ends. It clears goToNextFrase, ends
	 * dictation, and starts a 1500 ms NextWordTimer with 100 ms ticks that posts to the handler.
	 */
	private MediaPlayer.OnCompletionListener onFraseCompleted = new MediaPlayer.OnCompletionListener() {		
		@Override
		public void onCompletion(MediaPlayer mp) {
			goToNextFrase = false;
			FraseDefestaCounter.setDictating(false);
			nextFraseCounter = new NextWordTimer(FraseDefestaActivity.this, 1500, 100);
			nextFraseCounter.setHandler(handler);
			nextFraseCounter.startCountDown();
		}
	};
	
	/**
	 * Runs after the last sentence's audio. The score is set to full seconds times 20 (15 seconds
	 * gives 300), then the remaining time is counted down by resetCounter.
	 */
	private MediaPlayer.OnCompletionListener onGameCompleted = new MediaPlayer.OnCompletionListener() {		
		@Override
		public void onCompletion(MediaPlayer mp) {
			FraseShared.getInstance().stopTicTacSound();
			FraseShared.getInstance().setTimeLeft(FraseDefestaCounter.getTimeLeft());
			FraseShared.getInstance().setScore(FraseShared.getInstance().getFullSeconds()*20);
			
			resetCounter();
		}
	};
	
	/**
	 * Same steps as onFraseCompleted, for when playSound reports that there was no audio to play.
	 */
	private void onFraseCompletedNoSound() {
		goToNextFrase = false;
		FraseDefestaCounter.setDictating(false);
		nextFraseCounter = new NextWordTimer(FraseDefestaActivity.this, 1500, 100);
		nextFraseCounter.setHandler(handler);
		nextFraseCounter.startCountDown();
	}
	
	/**
	 * Same as onGameCompleted, plus an animated score update, which the audio version does not do.
	 */
	private void onGameCompletedNoSound() {
		FraseShared.getInstance().stopTicTacSound();
		FraseShared.getInstance().setTimeLeft(FraseDefestaCounter.getTimeLeft());
		FraseShared.getInstance().setScore(FraseShared.getInstance().getFullSeconds()*20);
		updateScore(true, false);
		resetCounter();
	}

	/**
	 * Every message is checked for the sentence-complete key first, then through an if/else chain.
	 * Bundle.getBoolean returns false for absent keys, so only keys set to true take effect. The
	 * complete key is not in the chain, so one message can trigger it and a later branch.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("MSG " + msg.getData());
			ImageButton button = (ImageButton) findViewById(R.id.button_share);
			
			Boolean res = msg.getData().getBoolean(Defines.FRASE_COMPLETE_HANDLER_MESSAGE);
			if (res) {
				//COMPLETA TOTA LA FRASE

				Log.d("STATUS", "FRASE_COMPLETE_HANDLER_MESSAGE");
		
				// Pauses the ticking and plays the success sound. A full-screen flash is shown and
				// hidden again when its animation ends.
				FraseShared.getInstance().pauseTicTacSound();
				FraseShared.getInstance().playCorrectFraseSound();
							
		        RelativeLayout flashLayout = (RelativeLayout) findViewById(R.id.flash);
		        flashLayout.setVisibility(View.VISIBLE);
		        Animation flashAnim = AnimationUtils.loadAnimation(FraseDefestaActivity.this, R.layout.flash_animation);
		        flashAnim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override public void onAnimationStart(Animation animation) {}
					@Override public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						RelativeLayout flashLayout = (RelativeLayout) findViewById(R.id.flash);
						flashLayout.setVisibility(View.INVISIBLE);
						
					}
				});
		        flashLayout.setAnimation(flashAnim);
		        
		        updateScore(true, false);

		        answerTextView.setTypeface(boldType);

				// Sentence navigation is disabled while the ordered audio plays. The next-word
				// branch or the dialog's Continue button puts the listeners back.
				nextFrase.setOnClickListener(null);
				prevFrase.setOnClickListener(null);
				
				FraseShared.getInstance().setCorrectFrases();
				FraseDesfetaStatistics.setFinishSentence();
				goToNextFrase = true;
			
				// Last sentence: pausing is disabled and the count time is frozen, then the
				// game-end flow runs after the audio, or at once if there is none.
				if(FraseShared.getInstance().getCorrectFrases() == Defines.FRASE_DEFESTA_MAX_FRASES){
					FraseShared.getInstance().stopTicTacSound();
					
					pauseButton.setOnClickListener(null);
					
					FraseDefestaCounter.setDictating(true);
					FraseDefestaCounter.pauseCountTime();
					boolean existSound = (SoundPlayer.getInstance().playSound(currentFrase.getFraseOrderedAudio(), FraseDefestaActivity.this, onGameCompleted) );
					if (!existSound){
						onGameCompletedNoSound();
					}
				} else {
					updateScore(true, false);

					FraseDefestaCounter.setDictating(true);
					boolean existSound = (SoundPlayer.getInstance().playSound(currentFrase.getFraseOrderedAudio(), FraseDefestaActivity.this, onFraseCompleted) );
					// The countdown is paused after the audio starts and stays paused until the
					// next-word branch resumes it.
					FraseDefestaCounter.pauseCount();
					if (!existSound) {
						onFraseCompletedNoSound();
					}
				}
			
				FraseShared.getInstance().setAnsweredFrase();			
			}	
			
			// A counting-down-finished message. On the last sentence it stops the reset sound and
			// starts the final score animation with the game-over flag; otherwise it only pauses
			// the countdown.
			Boolean counterOver = msg.getData().getBoolean(Defines.FRASE_DEFESTA_FINISHED_RESET_COUNTER_HANDLER_MESSAGE);
			if (counterOver) {
				System.out.println("COUNT OVER "+FraseShared.getInstance().getCorrectFrases());
				
				Log.d("STATUS", "FRASE_DEFESTA_FINISHED_RESET_COUNTER_HANDLER_MESSAGE");
				if(FraseShared.getInstance().getCorrectFrases() == Defines.FRASE_DEFESTA_MAX_FRASES) {
					FraseShared.getInstance().stopResetCounterSound();
					updateScore(true, true);
				} else {
					FraseDefestaCounter.pauseCount();
				}
			} else {
				Boolean nextWordCountdown = msg.getData().getBoolean(Defines.NEXT_WORD_COUNTDOWN_HANDLER_MESSAGE);
				if (nextWordCountdown) {
					Log.d("STATUS", "NEXT_WORD_COUNTDOWN_HANDLER_MESSAGE");

					// The perfect-sentence event fires only if no wrong drop cleared the flag
					// during this sentence; the flag is then set again for the next one.
					FraseDesfetaStatistics.resetAciertosRestantes();
					if (FraseDesfetaStatistics.isFrasePerfecta()) FraseDesfetaStatistics.sendEvent("La Frase Perfecta");
					FraseDesfetaStatistics.setFrasePerfecta(true);
					
					if (nextFraseCounter != null){
						nextFraseCounter.cancelCountDown();
						nextFraseCounter = null;
					}
					
					// Here gameOver is the field; the local Boolean of the same name is declared
					// only further down, in a nested block.
					if (gameOver) FraseShared.getInstance().setCounterToZero();
					else FraseDefestaCounter.resumeCount();
					
					nextFrase.setOnClickListener(nextFraseListener);
					prevFrase.setOnClickListener(prevFraseListener);
					FraseDesfetaStatistics.nextNotFinishedSentence();
					FraseShared.getInstance().goToNextUnansweredFrase();

				    // Clears the timer display for the new sentence.
				    minutes.setText("0.");
				    seconds.setText("00");
				} else {
						
						Boolean correctFrasePart = msg.getData().getBoolean(Defines.FRASE_CORRECT_FRASE_PART_HANDLER_MESSAGE);
						if (correctFrasePart) {
							Log.d("STATUS", "FRASE_CORRECT_FRASE_PART_HANDLER_MESSAGE");
							FraseDesfetaStatistics.decreaseAciertosRestantes();
							
							// Green answer text, and the board and placeholder are hidden once a
							// part lands correctly.
							answerTextView.setTextColor(Color.parseColor("#009f00"));
							findViewById(R.id.xgc_board).setVisibility(View.INVISIBLE);
							placeholder.setVisibility(View.INVISIBLE);
							
							// With N parts, correct parts 1 to N-1 play the position sound, and
							// the Nth adds the whole-sentence score instead. Every correct part
							// adds the part score.
							if (currentFrase.getAnsweredParts() < Defines.FRASE_NUMBER_OF_PARTS)
								FraseShared.getInstance().playCorrectPositonSound();
							else 
								FraseShared.getInstance().setSharedScoreCorrectFrase();
							FraseShared.getInstance().setSharedScoreCorrectFrasePart();
							updateScore(true, false);
							initBonusCount();
					
						} else {
							// A wrong drop turns the answer red and clears both the
							// perfect-sentence and the perfect-game flags.
							Boolean wrongFrasePart = msg.getData().getBoolean(Defines.FRASE_WRONG_FRASE_PART_HANDLER_MESSAGE);
							if (wrongFrasePart) {
								Log.d("STATUS", "FRASE_WRONG_FRASE_PART_HANDLER_MESSAGE");
								FraseShared.getInstance().playWrongPositonSound();
			
								answerTextView.setTextColor(Color.parseColor("#c90000")); 
								
								FraseDesfetaStatistics.resetAciertosRestantes();
								FraseDesfetaStatistics.setFrasePerfecta(false);
								FraseDesfetaStatistics.setPartidaPerfecta(false);
							} 
							
							// Not linked to the wrong-drop check, so a message carrying both keys
							// turns the text red and then black.
							Boolean backToPlace = msg.getData().getBoolean(Defines.FRASE_PART_BACK_TO_PLACE_HANDLER_MESSAGE);
							if (backToPlace) {
								answerTextView.setTextColor(Color.BLACK);
							} 
							
							// This local shadows the field, which is why the field is written
							// below through FraseDefestaActivity.this.
							Boolean gameOver = msg.getData().getBoolean(Defines.FRASE_DEFESTA_GAME_OVER_HANDLER_MESSAGE);
							if (gameOver) {
								Log.d("STATUS", "FRASE_DEFESTA_GAME_OVER_HANDLER_MESSAGE");

								/* some final analytics and game over */
								System.out.println("*** Frase Activity FRASE_DEFESTA_GAME_OVER_HANDLER_MESSAGE ***");
								
								if (FraseDesfetaStatistics.isPartidaPerfecta()) FraseDesfetaStatistics.sendEvent("La Partida Perfecta");
								if (!FraseDesfetaStatistics.getPrimeraBonif()) FraseDesfetaStatistics.sendEvent("Completa una partida sense bonificacions");
								// For example, 20 or more bonuses in the game sends the bonus
								// event; none at all sends the no-bonus event.
								if (FraseDesfetaStatistics.getNumBonificacions() >= 20) FraseDesfetaStatistics.sendEvent("Completa una partida amb almenys 20 bonificacions");
								
								FlurryAgent.logEvent(Defines.FLURRY_EVENT_FINISH_FRASE_DESFETA);
								FraseDefestaActivity.this.gameOver=true;
								finished = true;
								
								Intent i = new Intent(FraseDefestaActivity.this, FraseDefestaGameOverActivity.class);
								// The final score goes to the game-over screen as an intent extra;
								// this activity then finishes.
								i.putExtra(Defines.SCORE_INFO_INTENT_EXTRA, FraseShared.getInstance().getIntSharedScore());
								startActivity(i);
								finish();

							} else {
								Boolean hasBonus = msg.getData().getBoolean(Defines.FRASE_DEFESTA_HAS_BONUS_HANDLER_MESSAGE);
								if (hasBonus){
									Log.d("STATUS", "FRASE_DEFESTA_HAS_BONUS_HANDLER_MESSAGE");

									// animateBonus updates the multiplier and adds the bonus score
									// before setBonus runs and the score animates.
									FraseDesfetaStatistics.setPrimeraBonif();
									animateBonus();
									FraseShared.getInstance().setBonus();
									updateScore(true, false);
								} else {
									Boolean reorderFrases = msg.getData().getBoolean(Defines.FRASE_CAN_REORDER);
									if (reorderFrases) {
										Log.d("STATUS", "FRASE_CAN_REORDER");
										if (!wasOrdered) {
											orderFrases();
											wasOrdered = true;
										}
									} else {
										// Second route to the game-over screen, taken when the
										// final score animation reports it has finished. It plays
										// the gong, zeroes the timer display and cancels the
										// countdown before leaving.
										Boolean updateScoreOver = msg.getData().getBoolean(Defines.FRASE_DEFESTA_FINISHED_GAME_OVER_UPDATE_SCORE_COUNTER_HANDLER_MESSAGE);
										if (updateScoreOver) {
											System.out.println("ACAAAAAAAAAAAAAA");
											Log.d("STATUS", "FRASE_DEFESTA_FINISHED_GAME_OVER_UPDATE_SCORE_COUNTER_HANDLER_MESSAGE");
											
											FraseShared.getInstance().stopTicTacSound();
											FraseShared.getInstance().playGongSound();
											
											FraseDefestaActivity.this.gameOver  = true;
											
											minutes.setText("0.");
											seconds.setText("00");
											
											FraseDefestaCounter.cancelCountdown(true);
							
											System.out.println("*** Frase Activity FRASE_DEFESTA_GAME_OVER_HANDLER_MESSAGE ***");
											FlurryAgent.logEvent(Defines.FLURRY_EVENT_FINISH_FRASE_DESFETA);
											finished = true;
											
											Intent i = new Intent(FraseDefestaActivity.this, FraseDefestaGameOverActivity.class);
											i.putExtra(Defines.SCORE_INFO_INTENT_EXTRA, FraseShared.getInstance().getIntSharedScore());
											startActivity(i);
											finish();
										}
									}
								}	
							}	
						}
					}
				}		
			
		}
	};
	

	
	public void animateBonus() {
		TextView text = (TextView) findViewById(R.id.frase_bonus_text);
		// The multiplier is updated before it is read, so the banner shows its value after this
		// bonus.
		FraseShared.getInstance().setBonusMultiplier(true);
		text.setText("BONUS + " + FraseShared.getInstance().getBonusMultiplier());
		FraseShared.getInstance().setSharedScoreBonus();
		text.setTypeface(mediumType);
		final LinearLayout layout = (LinearLayout) findViewById(R.id.frase_bonus);
		layout.setVisibility(View.VISIBLE);
		
		Animation anim = AnimationUtils.loadAnimation(this, R.layout.appear_down_animation);		
		layout.setAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			
			@Override public void onAnimationEnd(Animation animation) {
				// The banner is shown only for the length of the animation.
				layout.setVisibility(View.INVISIBLE);
			}
			
		});
	}
	
	OnClickListener pauseButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Timers are paused and the flag set before the dialog opens, so the focus loss it
			// causes does not repeat this work.
			pauseTimers();
			isInPauseDialog = true;
			showDialog();
		}
	};
	
	OnClickListener nextFraseListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			FraseShared.getInstance().goToNextFrase();
			FraseDesfetaStatistics.nextSentence();
			FraseDesfetaStatistics.resetAciertosRestantes();
		}
	};
	
	OnClickListener prevFraseListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Going back stops the current sound first; going forward leaves it to FraseShared.
			SoundPlayer.getInstance().stopSounds();
			FraseShared.getInstance().goToPrevFrase();
			FraseDesfetaStatistics.prevSentence();
			FraseDesfetaStatistics.resetAciertosRestantes();
		}
	};
	
	/**
	 * Lays the parts out left to right in rows below the score bar, wrapping when the next part
	 * would not fit in DEVICE_WIDTH. The row height is scaled by screen size and density.
	 */
	public void orderFrases() {
		int xPos = Defines.FRASES_INITIAL_X_POSITION;
		int yPos = Defines.FRASES_INITIAL_Y_POSITION;
		
		double density = getResources().getDisplayMetrics().density;
		int yOffset = Defines.FRASES_Y_OFFSET;
		
		// Large and extra-large screens get a per-density row offset; any other density on those
		// screens uses 120.
		int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        if ( screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE){
        	if (density == Defines.DENSITY_HDPI) yOffset = Defines.FRASES_Y_OFFSET_LARGE_HDPI;
			else if (density == Defines.DENSITY_MDPI) yOffset = Defines.FRASES_Y_OFFSET_LARGE_MDPI;
			else if (density == Defines.DENSITY_XHDPI) yOffset=Defines.FRASES_Y_OFFSET_LARGE_XHDPI;
			else yOffset = 120;   
        }
        	
        int i=0;
        // getBottom and getWidth return layout results, so positions are only meaningful once the
        // views have been laid out.
        yPos = yPos + findViewById(R.id.scoreBarLayout).getBottom();

		for (CustomTextView frase : currentFrase.getFraseArray()) {
			// i runs one ahead, so get(i) is the part after the current one. On the last part i
			// stays at the last index and the current part is compared with itself.
			if (i < currentFrase.getFraseArray().size()-1) i++;
			frase.setVisibility(View.VISIBLE);
			frase.setxPos(xPos);
			frase.setyPos(yPos);
			frase.setViewPosition(xPos, yPos); 
	 
			// Example: start x 10, gap 5, width 480, parts 200, 150 and 180 wide. The first goes
			// at 10 (10+200+5+150=365 fits), so x becomes 215. The second goes at 215, but
			// 215+150+5+180=550 does not fit, so the third starts a new row.
			if ((frase.getWidth() + xPos + Defines.FRASES_X_OFFSET + (currentFrase.getFraseArray().get(i).getWidth())) < Defines.DEVICE_WIDTH) { 
				xPos = xPos + frase.getWidth() + Defines.FRASES_X_OFFSET; 
			} else { 
				xPos = Defines.FRASES_INITIAL_X_POSITION; 
				// Integer arithmetic: at 240 dpi with an offset of 60, the row moves down
				// 240*60/320 = 45 pixels.
				yPos= yPos + (int) (getResources().getDisplayMetrics().densityDpi * yOffset / 320);
			} 
		}
	}
	
	View.OnTouchListener dragt = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true for the other events keeps the following MOVE and UP events coming to
			// this part.
			if(finished) return false;
			
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				FraseShared.getInstance().setHasDrawnPlaceholder();
				FraseShared.getInstance().playGrabFrasePartSound();
				((CustomTextView) v).setViewPosition(event);
			
	  			break;
			case MotionEvent.ACTION_MOVE: 
				// While dragging, frase_11 shows a copy of the part's text at the part's stored
				// position, and the part itself follows the finger.
				shadowFrase = (TextView) findViewById(R.id.frase_11);
				shadowFrase.setTypeface(mediumType);
				shadowFrase.setVisibility(View.VISIBLE);
				
				FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) shadowFrase.getLayoutParams();
				shadowFrase.setText(((CustomTextView) v).getText());

				par.topMargin = ((CustomTextView) v).getyPos();
				par.leftMargin = ((CustomTextView) v).getxPos();

				shadowFrase.setLayoutParams(par);
				((CustomTextView) v).setViewPosition(event);
				
				
				break;
				
			case MotionEvent.ACTION_UP:
				((CustomTextView) v).checkEvent(event, answerTextView, currentFrase, shadowFrase);
				break;
			
			}
			return true;
		}
	};
	
	public void resetCounter() {
		TextView minutes = (TextView) findViewById(R.id.minutes);
		TextView seconds = (TextView) findViewById(R.id.seconds);

		FraseShared.getInstance().stopTicTacSound();
		// The count-down length is the displayed seconds times 30: "45" gives 1350 and "00" gives
		// 0. Text that is not a number throws NumberFormatException.
		ResetCounter resetCounter = new ResetCounter(this, Integer.valueOf(seconds.getText().toString())*30);
		resetCounter.setInfo(minutes, seconds, handler);
		resetCounter.start();

		FraseShared.getInstance().playResetCounterSound();
	}
	
	public void updateScore (boolean animateScore, boolean isGameOverUpdateScore) {
		System.out.println("****** updateScore " + isGameOverUpdateScore);
		TextView score1 = (TextView) findViewById(R.id.score1);
		score1.setTypeface(lightType);
		
		TextView score2 = (TextView) findViewById(R.id.score2);
		score2.setTypeface(lightType);
		
		TextView score3 = (TextView) findViewById(R.id.score3);
		score3.setTypeface(lightType);
		
		TextView score4 = (TextView) findViewById(R.id.score4);
		score4.setTypeface(lightType);
		
		// The running animation is cancelled first so two animations never write the same four
		// views.
		if (scoreAnimation != null) scoreAnimation.cancel();
		
		scoreAnimation = new UpdateScore(this, isGameOverUpdateScore);
		scoreAnimation.setHandler(handler);
		scoreAnimation.setInfo(score1, score2, score3, score4, FraseShared.getInstance().getIntSharedScore(), lastScore, this, R.layout.score_animation);
	
		if(animateScore) scoreAnimation.start(); 
		else scoreAnimation.setScore();

		// Recorded after the call, so the next update counts from the score just shown.
		lastScore = FraseShared.getInstance().getIntSharedScore();
	}
	
	private void pauseTimers() {
		// Only the NextWordTimer is paused here; the main countdown is controlled through its
		// static setters.
		if (nextFraseCounter != null) nextFraseCounter.pause();
	}

	private void resumeTimers() {
		if (nextFraseCounter != null) nextFraseCounter.unpause();
	}
	
	private void showDialog() {		
		// Full-screen dialog lifted 100 pixels with the window behind blurred. All sounds stop
		// while it is open.
		final Dialog pauseDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);		
		LayoutParams wmlp = pauseDialog.getWindow().getAttributes();
		
		wmlp.y = -100;
		pauseDialog.getWindow().setAttributes(wmlp);
		pauseDialog.getWindow().setFlags(LayoutParams.FLAG_BLUR_BEHIND, LayoutParams.FLAG_BLUR_BEHIND);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pause_dialog, null);
		pauseDialog.setContentView(view);
		pauseDialog.show();
		
		ImageButton buttonReset = (ImageButton) view.findViewById(R.id.button_reset);
		ImageButton buttonContinue = (ImageButton) view.findViewById(R.id.button_continue);
		ImageButton buttonQuit = (ImageButton) view.findViewById(R.id.button_quit);

		TextView quitText = (TextView) view.findViewById(R.id.text_quit);
		quitText.setTypeface(lightType);
		
		SoundPlayer.getInstance().stopSounds();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
    	map.put("nomApp", "El Gran Dictat");
    	map.put("seccioPrincipal", "TV3");
    	map.put("seccioApp", "Joc");
    	map.put("subseccioApp", "No informat");
    	map.put("nomPantalla", "Vols abandonar la partida?");
    	map.put("contingutMultimedia", "Sense multimèdia");

		Analytics.trackState("Vols abandonar la partida?", map);
		
		buttonReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FraseShared.getInstance().stopTicTacSound();
				FraseDefestaCounter.cancelCountdown(true);
				// Restart leaves through the separator screen after stopping the ticking and the
				// countdown.
				Intent i = new Intent(FraseDefestaActivity.this, FraseDefestaSeparatorActivity.class);
				startActivity(i);
				pauseDialog.dismiss();
				finish();
			}
		});
		
		buttonContinue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts back the navigation listeners that sentence completion removes.
				nextFrase.setOnClickListener(nextFraseListener);
				prevFrase.setOnClickListener(prevFraseListener);

				resumeTimers();
				resolveMusicState();
				isInPauseDialog = false;
				mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
				
				// If a sentence was completed and its NextWordTimer had not started, a 100 ms
				// timer is started so play continues at once.
				if (goToNextFrase){
					FraseDefestaCounter.setDictating(false);
					nextFraseCounter = new NextWordTimer(FraseDefestaActivity.this, 100, 100);
					nextFraseCounter.setHandler(handler);
					nextFraseCounter.startCountDown();
					goToNextFrase = false;
				}
				
				pauseDialog.dismiss();
			}
		});
		
		buttonQuit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent(Defines.FLURRY_EVENT_EXIT_FRASE_DESFETA);
				FraseShared.getInstance().stopTicTacSound();
				FraseDefestaCounter.cancelCountdown(true);
				Intent i = new Intent(FraseDefestaActivity.this, GameMenuActivity.class);
				startActivity(i);
				pauseDialog.dismiss();
				finish();
			}
		});

		// Back closes the dialog as Continue does.
		pauseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancel runs the Continue handler, so both exits from the dialog restore the same
				// state.
				buttonContinue.performClick();
			}
		});
	}
	
	//// Sensibilidad 
	private final SensorEventListener mSensorListener = new SensorEventListener() {
		
	    // Compares the acceleration magnitude with the previous sample. Example: at rest about
	    // 9.8, then a shake reading 18.5 gives 8.7, above 8, so the unordered audio is replayed
	    // from the start.
	    public void onSensorChanged(SensorEvent se) {
	        float x = se.values[0];
	        float y = se.values[1];
	        float z = se.values[2];
	        mAccelLast = mAccelCurrent;
	        mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
	        if(mAccelCurrent - mAccelLast > 8){
	        	SoundPlayer.getInstance().stopSounds();
	    		SoundPlayer.getInstance().playSound(currentFrase.getFraseUnorderedAudio(),FraseDefestaActivity.this);

	        }
	    }
	    
	    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	    
	};	
}
