/*
 * Runs one level of a spelling dictation game. Each word's audio plays, then a countdown gives the
 * player time to type it. When the countdown ends or the player presses Enter or Done, the correct
 * spelling is typed out on screen. When that typing finishes, the answer is checked and scored
 * with a time bonus, and a short next-word timer leads to the following word. The shared handler
 * receives finish messages from the counter, the typing animation and the next-word timer and
 * drives this loop, while lifecycle and focus callbacks pause and resume timers, sounds, music and
 * the keyboard. Static fields carry the level, the score baseline and answer data across
 * instances, and once the level's word count is used up the activity hands off to the level
 * separator screen.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.flurry.android.FlurryAgent;
import com.lorlezo.dataModel.DictatShared;
import com.lorlezo.dataModel.Word;
import com.lorlezo.thirds.TrackingHelper;
import com.lorlezo.util.ApplicationMonitor;
import com.lorlezo.util.GranDictatBonusCounter;
import com.lorlezo.util.GranDictatCounter;
import com.lorlezo.util.GranDictatStatistics;
import com.lorlezo.util.MusicPlayer;
import com.lorlezo.util.NextWordTimer;
import com.lorlezo.util.SoundPlayer;
import com.lorlezo.util.TextTyping;
import com.lorlezo.util.UpdateScore;

import dorrevex.screens.R;

import java.util.HashMap;

public class GranDictactActivity extends Activity {
    
    private Typeface boldType;
    private Typeface mediumType;
    private Typeface lightType;
    
	/**
	 * Words left in the level, read from the intent extras; initGame decrements it before each
	 * word.
	 */
	private Integer wordCounter;
	private TextView dictatText;
	private TextView answerText;
	private TextView dictatMultiplier;
	
	/**
	 * Static, so the level and these counters persist in the process across instances of this
	 * activity; changeLevel advances gameLevel and onNewIntent overwrites it from the intent.
	 */
	private static int gameLevel;
	/**
	 * Score last drawn by updateScore, which compares the shared game score against it to decide
	 * whether to redraw.
	 */
	private static int lastScore = 11111;
	private static int correctAnswers = 0;
	
	/**
	 * Passed as the "answers" extra to the separator screen in changeLevel.
	 */
	private static boolean[] answers = {false,true,true,true,true,false,true,true,true,true,true,true,true,true,true};
	private static int questionNumber = 0;
	/**
	 * Word being dictated, set in refreshBoard and used by the audio, reveal, shake and scoring
	 * paths.
	 */
	private static Word currentWord;
	
	private TextTyping typing;
	private GranDictatCounter counter;
	private NextWordTimer nextWordTimer;
	
	/**
	 * True after pauseTimers and false after resumeTimers, so each acts only on a change of state;
	 * repeated calls from onPause, onStop and focus loss pause the timers only once.
	 */
	private boolean areTimersResumed;	
	private boolean paused;
	/**
	 * True while the word audio plays. It blocks repeat requests and tells the pause dialog's
	 * Continue that the first playback was cut off.
	 */
	private boolean wordIsPlaying = false;
	
	private boolean focused;

	/**
	 * Despite the name, minutes holds the seconds view and millis the tenths digit; both are
	 * handed to the counter and read back for the bonus.
	 */
	TextView minutes;
    TextView millis;
	
    private static InputMethodManager	imm;
    
	private ImageButton pauseButton;
	private Button repeatAudioButton;
	
	/**
	 * Runs when the first playback of a word ends. Only then do the answer countdown and the bonus
	 * counter start, so the player's time begins after hearing the word.
	 */
	private OnCompletionListener wordAudioCompletitionListener = new OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			SoundPlayer.getInstance().removeOnCompletitionListener();
			resetCount();
			initBonusCounter();
			wordIsPlaying = false;
		}
		
	};
	
	/**
	 * Used for replays: it clears the playing flag without restarting the countdown, so repeating
	 * the word does not reset the time.
	 */
	private OnCompletionListener repeatWordAudioCompletitionListener = new OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			SoundPlayer.getInstance().removeOnCompletitionListener();
			wordIsPlaying = false;
		}
		
	};
	
	/**
	 * Timers are paused before the dialog opens; the dialog's Continue button resumes them.
	 */
	OnClickListener pauseButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			pauseTimers();
			showDialog();
		}
	};
	
	OnClickListener repeatAudioButtonListener = new OnClickListener() {

		@Override
		public void onClick(View v) {		
		    // Ignores taps while audio plays, so replays do not overlap or replace the pending
		    // completion listener.
		    if(!wordIsPlaying) {
  			    SoundPlayer.getInstance().playSound(currentWord.getWordAudio(),getApplicationContext(),repeatWordAudioCompletitionListener);
			    wordIsPlaying = true;
		    }
		}
	};
	
	/**
	 * Starts the bonus countdown alongside the main counter; the handler reads getHasBonus when a
	 * correct answer arrives to decide whether to add the time bonus.
	 */
	public void initBonusCounter() {
        GranDictatBonusCounter.create();
        GranDictatBonusCounter.startCountdown();
        GranDictatBonusCounter.setContext(GranDictactActivity.this);
	}
	
	/**
	 * Central dispatcher: the main counter, the typing animation and the next-word timer each post
	 * a message whose data sets one boolean key, and at most one branch runs per message. The
	 * cycle is countdown end to showAnswer, typing end to check and score, next-word end to
	 * initGame.
	 */
	final Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			Boolean bool = Boolean.FALSE;
			// The correct spelling has finished typing out, so the player's text is compared now;
			// scoring waits until the reveal is complete.
			if (msg.getData().getBoolean(Defines.FINISH_TYPING_HANDLER_MESSAGE))
			{		
				boolean isCorrect = checkAnswer();
				
				if(isCorrect) {
				    // Finish typing (correcto) 				    
					currentWord.setCorrect( true);
					dictatText.setTextColor(Color.parseColor("#009f00"));
					correctAnswers++;
				    // The base points are the word's score value, the same number shown as the
				    // multiplier.
				    DictatShared.getInstance().incrementGameScore(currentWord.getWordScore());
					SoundPlayer.getInstance().playSound(R.raw.acierto, getApplicationContext());
					
					if(GranDictatBonusCounter.getHasBonus()){
					    // Bonus del contador
					    TextView bonus_seconds = (TextView)findViewById(R.id.seconds);
		                TextView bonus_millis = (TextView)findViewById(R.id.millis);
		                // Bonus = seconds left × word score + tenths left × word score / 10, with
		                // the trailing "." stripped from the seconds text. For example, "7." and
		                // "5" with word score 3 give 7*3 + (5*3)/10 = 21 + 1 = 22 points.
		                int bonus = Integer.parseInt((bonus_seconds.getText().toString()).substring(0,bonus_seconds.getText().length()-1)) * currentWord.getWordScore() + (int)((Long
		                        .parseLong(bonus_millis.getText().toString()) * (long)currentWord.getWordScore()) / 10);
		                
		                Log.d("PUNTUACIO",String.valueOf(bonus));
		                
		                DictatShared.getInstance().incrementGameScore(bonus);
					}
					// Animated redraw, since the score just changed.
					updateScore(true);
					
					
				} else {
					// Finish typing (incorreto)
					currentWord.setCorrect( false);
					dictatText.setTextColor(Color.parseColor("#c90000"));
					SoundPlayer.getInstance().playSound(R.raw.error, getApplicationContext());
				}
			    				
				// Anular la animación de escritura
				if(typing != null) {
					typing.cancelTyping();
					typing = null;
				}
				
				// Both the reveal and any pending next-word timer are cleared before a new timer
				// is created, so only one next-word countdown posts to the handler.
				if(nextWordTimer != null) {
					nextWordTimer.cancelCountDown();
					nextWordTimer = null;
				}
				
	    		// Records the answered word so getWord skips it later.
	    		DictatShared.getInstance().insertNewWord(currentWord);
				// When done, this timer posts NEXT_WORD_COUNTDOWN_HANDLER_MESSAGE, which leads to
				// initGame for the following word.
				nextWordTimer = new NextWordTimer(GranDictactActivity.this, Defines.GRAN_DICTAT_NEX_WORD_COUNTDOWN, Defines.GRAN_DICTAT_NEX_WORD_TIMER_INTERVAL);
				nextWordTimer.setHandler(handler);
				nextWordTimer.startCountDown();
			} else
				if (msg.getData().getBoolean(Defines.FINISH_COUNTDOWN_HANDLER_MESSAGE))
				{
					// Time ran out: the answer is revealed and then checked against whatever text
					// was typed.
					hideSoftInputPanel();

					showAnswer();						
				} else
					if (msg.getData().getBoolean(Defines.NEXT_WORD_COUNTDOWN_HANDLER_MESSAGE))
					{					  
						if(nextWordTimer != null) {
							nextWordTimer.cancelCountDown();
							nextWordTimer = null;
						}
						// Moves to the next word or, once the count is used up, to the next level.
						initGame();
					}
		}
	};
	
	final OnEditorActionListener dictactText_action_listener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Accepts both the keyboard's Done action and a hardware Enter key-down; Enter key-up
			// and other keys fall through unprocessed.
			boolean isActionDone = (actionId == EditorInfo.IME_ACTION_DONE);
											
            boolean isEnterPressed = false;	
            if (event != null) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    isEnterPressed = true;
                }
            }
            
            boolean proccessed = false;
            
            // Only reacts while neither the reveal nor the next-word timer is running, so pressing
            // Enter during those phases cannot restart the reveal of the same word.
            boolean needToShowAnswer = canProceedToNextWord() && (isEnterPressed || isActionDone);
            
            
             if(needToShowAnswer) {
           
                hideSoftInputPanel();
				showAnswer();
				
				proccessed = true;		
            } 
			// Returning true consumes the action so the field does not handle the Enter itself.
			return proccessed;
		}
	};
	
	/**
	 * Keeps the magnitudes of the last two accelerometer readings to spot a sudden rise.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener() {            

        public void onSensorChanged(SensorEvent se) {              
            float x = se.values[0];              
            float y = se.values[1];              
            float z = se.values[2];              
            mAccelLast = mAccelCurrent;              
            mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);              
            // Shaking the device replays the word audio
             if (mAccelCurrent - mAccelLast > 8) {
                 // A rise of more than 8 m/s² between readings counts as a shake: at rest near
                 // 9.8, a reading of 18.5 gives a rise of 8.7 and replays the word. Sounds are
                 // stopped first to avoid overlap, and this replay passes no completion listener
                 // and leaves wordIsPlaying unchanged.
                 SoundPlayer.getInstance().stopSounds();
                 SoundPlayer.getInstance().playSound(currentWord.getWordAudio(),getApplicationContext());  
            }                
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        	
        }  
        
    };

	/**
	 * Both start at standard gravity in onCreate, so the first reading from a device at rest does
	 * not look like a jump.
	 */
	public float mAccelCurrent;
    public float mAccelLast;
    public float mAccel;
    public SensorManager mSensorManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Reads the level and word count from the starting intent before the layout and the first
	    // word are set up; at level one this also resets the shared score and statistics.
	    onNewIntent(getIntent());
	    setContentView(R.layout.grand_dictact);
	    
	    Log.d("CHANGE LEVEL","Level number: "+gameLevel);
	    
	        // Maps the level to the screen name reported to Adobe analytics; a level outside the
	        // five cases reports an empty name.
	        String levelStr = "";
	        switch(gameLevel) {
	            case Defines.LEVEL_ONE:
	                levelStr = "Primer nivell";
	                break;
	            case Defines.LEVEL_TWO:
	                levelStr = "Segon nivell";
	                break;
	            case Defines.LEVEL_THREE:
	                levelStr = "Tercer nivell";
	                break;
	            case Defines.LEVEL_FOUR:
	                levelStr = "Quart nivell";
	                break;
	            case Defines.LEVEL_FIVE:
	                levelStr = "Cinquè nivell";
	                break;            
	        }
	        
	        Config.setContext(getApplicationContext());
	        HashMap<String, Object> params = new HashMap<String, Object>();
	        params.put("nomApp", "El Gran Dictat");
	        params.put("seccioPrincipal", "TV3");
	        params.put("seccioApp", "Rànquings");
	        params.put("subseccioApp", "Assoliments");
	        params.put("nomPantalla", levelStr);
	        params.put("contingutMultimedia", "Sense multimèdia");
	        Analytics.trackState(levelStr, params);
	    
		if (GranDictactActivity.answers == null)
		{		
			GranDictactActivity.answers = new boolean[15];
            }

	    boldType = Typeface.createFromAsset(getAssets(),"fonts/DINBold.otf");
	    mediumType = Typeface.createFromAsset(getAssets(),"fonts/DINMedium.otf");
	    lightType = Typeface.createFromAsset(getAssets(),"fonts/DINLight.otf");

	    // Accelerometer updates feed mSensorListener; it is unregistered in onStop and showAnswer
	    // and registered again in onResume and refreshBoard.
	    mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);              
	    mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);              
	    mAccel = 0.00f;              
	    mAccelCurrent = SensorManager.GRAVITY_EARTH;              
	    mAccelLast = SensorManager.GRAVITY_EARTH;	    

	    answerText = (TextView) findViewById(R.id.dictatAnswerTextView);
	    dictatMultiplier = (TextView)findViewById(R.id.multiplier);
		dictatText = (TextView) findViewById(R.id.DictatEditText);
		 minutes = (TextView)findViewById(R.id.seconds);
	        millis = (TextView)findViewById(R.id.millis);
	        
	    minutes.setTypeface(mediumType);
	    millis.setTypeface(mediumType);
	    answerText.setTypeface(boldType);
	    dictatText.setTypeface(boldType);
	    // Input is upper-cased as typed; checkAnswer compares ignoring case anyway.
	    dictatText.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
	    
	    imm	= (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

	    repeatAudioButton = (Button) findViewById(R.id.repeat_audio_button);
	    repeatAudioButton.setOnClickListener(repeatAudioButtonListener);
	    // Tapping the answer field also replays the word, under the same wordIsPlaying guard as
	    // the button.
	    dictatText.setOnClickListener(repeatAudioButtonListener);
	    
	    pauseButton = (ImageButton) findViewById(R.id.button_pause);
        pauseButton.setOnClickListener(pauseButtonListener);
	
        //If the level > 1, then show the current score and don't reset it
        if(gameLevel > Defines.LEVEL_ONE) {
            // The 11111 baseline makes updateScore see a change and draw the carried-over score
            // without animation, unless the score happens to equal it.
            GranDictactActivity.lastScore = 11111;
            updateScore(false);
        }
	    
		// Starts the first word; initGame decrements wordCounter first.
		initGame();
	}

	@Override
	protected void onResume() {
		super.onResume();
		comScore.onEnterForeground();
		Config.collectLifecycleData();
		
		// resolveMusicState reads paused, so music stays off between onPause and onResume even if
		// window focus is regained.
		paused = false;
		
		TrackingHelper.startActivity(this);
	    
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);              
		ApplicationMonitor.getInstance().resumeAfterBackground();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Defines.flurryKey);
		FlurryAgent.logEvent(Defines.FLURRY_EVENT_ENTER_GRAN_DICTAT);
	}
	
	@Override
	protected void onStop() {
		// Stops shake detection while the activity is not visible.
		mSensorManager.unregisterListener(mSensorListener);
		super.onStop();
		pauseTimers();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
		Config.pauseCollectingLifecycleData();
		
		paused = true;
		
		TrackingHelper.stopActivity();
		
		// pauseTimers does nothing if focus loss already paused the timers.
		pauseTimers();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus is lost when a dialog or another window covers this one; each resolver below
		// pauses or resumes its part from this one flag.
		this.focused = hasFocus;
        resolveSoundState();
        resolveMusicState();
        resolveTimersState();
        resolveSoftInputPanelState();
	}

	private void resolveTimersState() {
        if(focused) {
            resumeTimers();
        } else {
            pauseTimers();
        }
	}

    private void resolveSoftInputPanelState() {
        if(focused) {
            showSoftInputPanel();
        } else {
            hideSoftInputPanel();
        }
    }

    private void resolveSoundState() {
		if(focused) {
	        SoundPlayer.getInstance().resumeSound();
        } else {
	        SoundPlayer.getInstance().pauseSound();
        }
	}

	private void resolveMusicState() {
	    // Music plays only when the activity is both resumed and focused. It starts from the
	    // beginning if this track is not already playing, otherwise it resumes.
	    if((!paused)&&(focused)) {
	        if(!MusicPlayer.getInstance().isPlaying(R.raw.gran_dictat_music)) {
		        MusicPlayer.getInstance().playMusic(R.raw.gran_dictat_music, getApplicationContext());
	        } else {
	            MusicPlayer.getInstance().resumeMusic(R.raw.gran_dictat_music);
	        }
	    } else {
	        MusicPlayer.getInstance().pauseMusic();
	    }
    }

	/**
	 * With a count of 10 from the intent, onCreate's call leaves 9, and words are shown for counts
	 * 9 down to 0, which is 10 words; the 11th call makes it -1 and switches level.
	 */
	public void initGame() {
		wordCounter--;
		if(wordCounter < 0) {
		    // Change Level
			changeLevel();
		}else{		  
			refreshBoard();
			
			showSoftInputPanel();
			
			dictatText.setTextColor(Color.BLACK);
			
			// Attached again for each word, before the player types.
			dictatText.setOnEditorActionListener(dictactText_action_listener);
		}
	}

	/**
	 * Called when the word audio finishes, or when Continue cuts it off. Any running counter is
	 * cancelled first so only one counter posts FINISH_COUNTDOWN_HANDLER_MESSAGE to the handler.
	 */
	public void resetCount() {
	    minutes = (TextView)findViewById(R.id.seconds);
        millis = (TextView)findViewById(R.id.millis);
        minutes.setTypeface(mediumType);
        millis.setTypeface(mediumType);
        
	    if(counter != null) {
	        counter.cancelCountDown();
	        counter = null;
	    }
	    
		counter = new GranDictatCounter(GranDictactActivity.this, Defines.GRAN_DICTAT_TIMER_START_COUNTDOWN, Defines.GRAN_DICTAT_TIMER_INTERVAL);

		counter.setMinTextView(minutes);
        counter.setSecTextView(millis);

		counter.setHandler(handler);
		counter.startCountDown();
		// Paired with endTime in showAnswer to measure how long the player took.
		GranDictatStatistics.startTime();
	}
	
	/**
	 * Ends the answering phase: stops shake replays and the countdown and closes the timing. It
	 * then types the correct spelling into answerText, and the typing animation posts
	 * FINISH_TYPING_HANDLER_MESSAGE to the handler, which performs the check.
	 */
	public void showAnswer()
	{
		mSensorManager.unregisterListener(mSensorListener);
		if(counter != null) {
			counter.cancelCountDown();
		}
		GranDictatStatistics.endTime();

		if(typing != null) {
		  typing.cancelTyping();
		  typing = null;
		}

	    answerText.setText("");

		typing = new TextTyping(this, currentWord.getWordString() );
		typing.setTextView(answerText);
		typing.setHandler(handler);
		typing.startTyping();	
		
		SoundPlayer.getInstance().playSound(R.raw.nova, getApplicationContext());
	}
	
	/**
	 * Sets up the board for a new word: resets the clock display, picks an unused word, clears
	 * both text fields and shows its multiplier, such as "x3". It then redraws the score without
	 * animation and plays the word audio.
	 */
	public void refreshBoard() {
	    mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);              
	    minutes = (TextView)findViewById(R.id.seconds);
        millis = (TextView)findViewById(R.id.millis);
        // Shows the start countdown as the counter's ticks do, e.g. 10000 ms shows "10." and "0".
        minutes.setText(String.valueOf((Defines.GRAN_DICTAT_TIMER_START_COUNTDOWN)/1000) + ".");
        millis.setText("0");
        minutes.setTypeface(mediumType);
        millis.setTypeface(mediumType);
	    
		currentWord = getWord(gameLevel);

		dictatText.setText("");

		answerText.setText("");
		dictatMultiplier.setText("x" + currentWord.getWordScore());
		dictatMultiplier.setTypeface(boldType);
		
  		updateScore(false);

		// The completion listener starts the countdown once this audio ends; wordIsPlaying is set
		// right after, so the repeat button stays inactive until then.
		SoundPlayer.getInstance().playSound(currentWord.getWordAudio(), getApplicationContext(), wordAudioCompletitionListener);
		
		wordIsPlaying = true;
		
		System.out.println("-----------  | " + currentWord.getWordString() + " |  -----------");
	}
	
	private void sendAchievement(int level)
	{
		Log.d("ACHIEVEMENT", "Número de respuestas correctas consecutivas: " + level);
	}
	
	private void checkCorrectAnswers() {		
		boolean result = true;
		
		switch (questionNumber) {
		case 5:	          
			for (int i = 0; i < questionNumber; i++)
			{
				result = result && answers[i];
			}
			if (result)
			{
				sendAchievement(questionNumber);
			}
			break;
		case 10:
			for (int i = 0; i < questionNumber; i++)
			{
				result = result && answers[i];
			}
			if (result)
			{ 
				sendAchievement(questionNumber); 
			}
			break;
		case 14:
			for (int i = 0; i < questionNumber; i++)
			{
				result = result && answers[i];
			}
			if (result)
			{ 
				sendAchievement(questionNumber); 
			}
			break;                    
		case 15:
			for (int i = 0; i < questionNumber; i++)
			{
				result = result && answers[i];
			}
			if (result)
			{ 
				sendAchievement(questionNumber); 
			}
		}	
	}
	
	/**
	 * Stores the typed text on the word, compares it with the word's spelling ignoring case,
	 * reports the result to the statistics and advances questionNumber.
	 */
	public boolean checkAnswer() {		
		boolean result = false;		
		
		String text = dictatText.getText().toString();		
		
		currentWord.setAnsweredWord(text);
		
		// For "col·legi", the typed "COL.LEGI", "COL LEGI" or "COL-LEGI" are accepted, tried in
		// that order.
		if (currentWord.getWordString().indexOf('·') > -1 )
		{
			// Si la palabra contiene algún carácter ·, se admitirán como correctas las palabras con un punto, un espacio o un guion en dicho carácter
			String word = currentWord.getWordString().replaceAll("·", ".");
			result = text.equalsIgnoreCase(word);
			
			if (!result)
			{ 
				word = currentWord.getWordString().replaceAll("·", " ");
				result = text.equalsIgnoreCase(word);				
			}
		
			if (!result)
			{ 
				word = currentWord.getWordString().replaceAll("·", "-");
				result = text.equalsIgnoreCase(word);				
			}
		}
			
		if (! result )
		{ 
			// Final try: the stored spelling itself, "·" included, ignoring case.
			result = text.equalsIgnoreCase(currentWord.getWordString());			
			dictatText.setTextColor(0xd51300);
		}else{ 
			dictatText.setTextColor(0x76c759);
		}
		
		// The statistics store the answer and send the consecutive-answer achievements.
		GranDictatStatistics.updateAnswersWithAnswer(result);
		
		questionNumber++;
		
		return result;
	}

	/**
	 * Moves to the separator screen, passing the next level, the shared score, the count of
	 * correct answers and the answers array. The prefix increment also advances the static
	 * gameLevel, for example from 2 to 3.
	 */
	public void changeLevel() {
		GranDictatStatistics.endLevelTime(gameLevel);
		Intent i = new Intent(this, GranDictatLevelSeparatorActivity.class); 
		i.putExtra(Defines.LEVEL_INFO_INTENT_EXTRA, ++gameLevel);
		i.putExtra(Defines.SCORE_INFO_INTENT_EXTRA, DictatShared.getInstance().getGameScore());
		i.putExtra(Defines.CORRECT_ANSWERS_INFO_INTENT_EXTRA, correctAnswers);
		i.putExtra("answers",answers);
		startActivity(i);
		finish(); // Ends current activity
	}
	
	@Override
	public void onBackPressed() {
	    // Stops the countdown so it cannot post to the handler after leaving.
	    if(counter!=null) counter.cancelCountDown();

	    super.onBackPressed();
	        // go to the game menu
	        Intent i = new Intent(this, GameMenuActivity.class); 
	        // Opens the game menu after the default back handling has finished this activity.
	        startActivity(i);
	        finish(); // Ends current activity
	}
	
	public void resetGameScore() {
	    DictatShared.getInstance().resetGameScore();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Leer el nivel y el número de palabras del bundle
        Bundle extras = getIntent().getExtras();
        
        // getInt returns 0 for a missing key; a word count of 0 makes the first initGame go
        // straight to changeLevel.
        gameLevel = extras.getInt(Defines.LEVEL_INFO_INTENT_EXTRA);
        wordCounter = extras.getInt(Defines.LEVEL_WORDS_INFO_INTENT_EXTRA);
        
        // Level one starts a new game by resetting the shared score, the shared dictation data and
        // the statistics; higher levels keep them.
        if(gameLevel == Defines.LEVEL_ONE){ resetGameScore();DictatShared.getInstance().initDictatData();GranDictatStatistics.resetEGD(getApplication());}
    }
	
	/**
	 * Pauses whichever of the countdown, the typing reveal and the next-word timer exist.
	 */
	private void pauseTimers() {
		if (!areTimersResumed)
		{
			if (counter != null)
			{
				counter.pause();
			}
			if (typing != null)
			{
				typing.pause();	
			}
			if (nextWordTimer != null)
			{
				nextWordTimer.pause();
			}
			areTimersResumed = true;
		}
	}
	
	private void resumeTimers() {
		if (areTimersResumed)
		{
			if (counter != null)
			{
				counter.unpause();
			}
			if (typing != null)
			{
				typing.unpause();
			}
			if (nextWordTimer != null)
			{
				nextWordTimer.unpause();
			}
			areTimersResumed = false;
		}
	}
	
	/**
	 * When nextWordTimer is set, its state alone decides the result; otherwise typing's state
	 * does, and with neither set it returns true.
	 */
	private boolean canProceedToNextWord() {
		boolean canProceed = true;
		if(typing!=null) {
	        if( typing.isRunning()) {
	                canProceed = false;                         
            } else {
		        canProceed = true;
            }
        }
		if(nextWordTimer!=null) {
		    if( nextWordTimer.isRunning()) {
		            canProceed = false;
		    } else {
		        canProceed = true;		        
		    }	            
	    }
		return canProceed;
	}

	/**
	 * Obtener una palabra del nivel indicado.
	 * No se devuelve una palabra ya mostrada.
	 *
	 * @return la palabra
	 */
	private Word getWord(int level)
	{
		// Keeps building a Word for the level until DictatShared reports it does not have it; the
		// handler records each answered word there with insertNewWord.
		Word word = new Word(level,getApplicationContext());		
		
		//if the word is the same, loop until obtain another
		while (DictatShared.getInstance().hasThisWord(word))
		{
			word = new Word(level,getApplicationContext());	
		}
		
		return word;
	}

	/**
	 * Both keyboard helpers do nothing until onCreate has set imm and dictatText.
	 */
	private void hideSoftInputPanel()
    {
        if(imm != null  && dictatText != null) {
            imm.hideSoftInputFromWindow(dictatText.getWindowToken(), 0);
        }
    }
    
	private void showSoftInputPanel()
    {
		if(imm != null  && dictatText != null) {
	        // Adds the filter variation to the current input type, then forces both the window and
	        // the input method to show the keyboard.
	        dictatText.setInputType(dictatText.getInputType() | InputType.TYPE_TEXT_VARIATION_FILTER);
	        dictatText.requestLayout();
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.showSoftInput(dictatText, InputMethodManager.SHOW_FORCED);
		}
    }
    
    /**
     * Opens a full-screen pause dialog with Reset, Continue and Quit and reports the screen to
     * analytics; the caller has already paused the timers.
     */
    private void showDialog()
    {
        hideSoftInputPanel();
        
        final Dialog pause_dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        WindowManager.LayoutParams params = pause_dialog.getWindow().getAttributes();
        params.y = -100;
        pause_dialog.getWindow().setAttributes(params);
        pause_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        View dialogview = inflater.inflate(R.layout.pause_dialog, null);
        pause_dialog.setContentView(dialogview);
        
        TextView question = (TextView) (dialogview.findViewById(R.id.text_quit));
        question.setTypeface(lightType);
        
        pause_dialog.show();
        
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("nomApp", "El Gran Dictat");
        data.put("seccioPrincipal", "TV3");
        data.put("seccioApp", "Joc");
        data.put("subseccioApp", "No informat");
        data.put("nomPantalla", "Vols abandonar la partida?");
        data.put("contingutMultimedia", "Sense multimèdia");
        Analytics.trackState("Vols abandonar la partida?", data);

        ImageButton buttonReset = (ImageButton) (dialogview.findViewById(R.id.button_reset));
        ImageButton buttonContinue = (ImageButton) (dialogview.findViewById(R.id.button_continue));
        ImageButton buttonQuit = (ImageButton) (dialogview.findViewById(R.id.button_quit));
        
        // Stopping sounds cuts off a word still playing, and its completion listener then does not
        // run; Continue makes up for that below.
        SoundPlayer.getInstance().stopSounds();
        
        buttonReset.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view)
            {
				// Reset restarts from level one through the separator screen, passing only the
				// level extra.
				Intent i = new Intent(GranDictactActivity.this, GranDictatLevelSeparatorActivity.class); 
				i.putExtra(Defines.LEVEL_INFO_INTENT_EXTRA, Defines.LEVEL_ONE);
				startActivity(i);
				pause_dialog.dismiss();
				finish(); // Ends current activity
            }
        });
        buttonContinue.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view)
            {
                resumeTimers();				
                pause_dialog.dismiss();		
                showSoftInputPanel();
                
                // If the word audio was stopped mid-play, the countdown and bonus counter start
                // here, as the completion listener would have started them.
                if(wordIsPlaying) {
    			    SoundPlayer.getInstance().removeOnCompletitionListener();
    			    resetCount();
                    initBonusCounter();
                    wordIsPlaying = false;
                }
            }
        });
        buttonQuit.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view)
            {
		        FlurryAgent.logEvent(Defines.FLURRY_EVENT_EXIT_GRAN_DICTAT);
		        // Cancels the countdown so it does not post after the activity finishes.
		        if(counter!=null) counter.cancelCountDown();				
                // go to the game menu
                Intent i = new Intent(GranDictactActivity.this, GameMenuActivity.class); 
                startActivity(i);
                pause_dialog.dismiss();
                finish(); // Ends current activity
            }
        });

        // Back closes the dialog as Continue does.
        pause_dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

            public void onCancel(DialogInterface dialog)
            {
                buttonContinue.performClick();
            }
        });
    }
    
    /**
     * Draws the shared game score across five score views through UpdateScore, passing the
     * previous value so it can animate from it. Nothing is redrawn when the score is unchanged,
     * and the baseline is updated in every case.
     */
    public void updateScore(boolean animated) {
        System.out.println("updateScore animated:" + animated);
        
        TextView pt1 = (TextView)findViewById(R.id.score1);
        pt1.setTypeface(lightType);
        
        TextView pt2 = (TextView)findViewById(R.id.score2);
        pt2.setTypeface(lightType);
        
        TextView pt3 = (TextView)findViewById(R.id.score3);
        pt3.setTypeface(lightType);
        
        TextView pt4 = (TextView)findViewById(R.id.score4);
        pt4.setTypeface(lightType);
        
        TextView pt5 = (TextView)findViewById(R.id.score5);
        pt5.setTypeface(lightType);
        
        if(DictatShared.getInstance().getGameScore() != GranDictactActivity.lastScore) {
            UpdateScore update_score = new UpdateScore(this,false);
            update_score.setInfo(pt1, pt2, pt3, pt4, pt5, DictatShared.getInstance().getGameScore(), GranDictactActivity.lastScore, this, R.layout.score_animation);
            
            if(animated) {
                update_score.start();
            } else {
                update_score.setScore();                        
            }      
        }
        GranDictactActivity.lastScore = DictatShared.getInstance().getGameScore();
    }
}
