/*
 * Shows the intro screen that comes before each Gran Dictat level. It reads the level number from
 * the launching intent and fills in that level's title, word count, points text, narration sound
 * and side image. It then plays staggered entry animations while the narration plays. The continue
 * button stays disabled until the last text line has finished animating, and then it opens the
 * game screen with the level and its word count. A level past LEVEL_FIVE opens the game-over
 * screen instead. The lifecycle and focus callbacks share the paused, focused and
 * screenButtonClicked flags to decide whether music and narration pause or keep running.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.flurry.android.FlurryAgent;
import com.lorlezo.dataModel.DictatShared;
import com.lorlezo.thirds.TrackingHelper;
import com.lorlezo.util.ApplicationMonitor;
import com.lorlezo.util.GranDictatStatistics;
import com.lorlezo.util.MusicPlayer;
import com.lorlezo.util.SoundPlayer;

import dorrevex.screens.R;

import java.util.HashMap;

public class GranDictatLevelSeparatorActivity extends Activity
{
	/**
	 * Level number read from the launching intent's extras; it picks the texts and resources in
	 * getCurrentLevelInfo and is passed on to the game screen.
	 */
	private int currentLevel; 
	/**
	 * Texts shown on screen for the level; they stay null when currentLevel matches none of the
	 * five cases.
	 */
	private String level;
	private String words;
	private String score;
	/**
	 * Raw sound and drawable resource ids chosen per level; both stay 0 when no case matches.
	 */
	private int levelSound;
	private int levelSideArt;
	/**
	 * Word count handed to the game screen together with the level.
	 */
	private int currentWords;
	/**
	 * Set when the screen is left through a button or when the narration ends, so that the next
	 * focus loss does not pause the music; resolveMusicState clears it after one use and onResume
	 * resets it.
	 */
	private boolean screenButtonClicked;
	private Button buttonTouchToContinue;
	
	/**
	 * focused mirrors window focus, and paused is true between onPause and onResume; music plays
	 * only when focused is true and paused is false.
	 */
	private boolean focused;
	private boolean paused;
	
	/**
	 * When the level narration finishes, detaches itself from the shared sound player, stops
	 * sounds and sets screenButtonClicked, so the following focus loss leaves the music running.
	 */
	private MediaPlayer.OnCompletionListener locutionCompletitionListener = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mp) 
		{
			SoundPlayer.getInstance().removeOnCompletitionListener();
			screenButtonClicked = true;
			SoundPlayer.getInstance().stopSounds();
		}
	};

	private Typeface boldType;
	private Typeface regularType;
	private Typeface lightType;
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(this, Defines.flurryKey);
	}
	
	@Override
   	protected void onStop() {
   		super.onStop();
   		FlurryAgent.onEndSession(this);
   	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gran_dictat_separator);
		
   		// Must run before getCurrentLevelInfo, which depends on currentLevel; if the level is past
   		// the fifth, setCurrentLevel has already started the game-over screen and called finish(),
   		// yet the rest of onCreate still runs.
   		onNewIntent(getIntent());
		
		boldType = Typeface.createFromAsset(getAssets(), "fonts/DINBold.otf");
		regularType = Typeface.createFromAsset(getAssets(), "fonts/DINNextLTPro-Regular.otf");
		lightType = Typeface.createFromAsset(getAssets(), "fonts/DINLight.otf");
		
		// Set before getCurrentLevelInfo, which sends an analytics screen state for level one.
		Config.setContext(getApplicationContext());

		getCurrentLevelInfo();
		
		TextView levelTitleText = (TextView) findViewById(R.id.level_title_text);
		levelTitleText.setTypeface(regularType);
		TextView numberOfWordsText = (TextView) findViewById(R.id.level_words_text);
		numberOfWordsText.setTypeface(boldType);
		TextView pointsPerWordText = (TextView) findViewById(R.id.level_points_text);
		pointsPerWordText.setTypeface(lightType);
		levelTitleText.setText(level);
		numberOfWordsText.setText(words);
		pointsPerWordText.setText(score);
		
		View levelTitle = findViewById(R.id.level_title);
		View numberOfWords = findViewById(R.id.level_words);
		View pointsPerWord = findViewById(R.id.level_points);
		View sideArt = findViewById(R.id.side_art);
		
		buttonTouchToContinue = (Button) findViewById(R.id.button);
		ImageButton buttonInfo = (ImageButton) findViewById(R.id.buttonInfo);
		
		ImageView sideArtImg = (ImageView) findViewById(R.id.side_art_img);
		sideArtImg.setImageResource(levelSideArt);
		
		// The side art fades in at once, while the three text lines slide in one after another: at
		// the base offset, then 300 ms and 600 ms later.
		Animation animationSideArt = AnimationUtils.loadAnimation(this, R.layout.alpha_appear_animation);
		Animation animationLevelTitle = AnimationUtils.loadAnimation(this, R.layout.move_right_animation);
		animationLevelTitle.setStartOffset(Defines.LEVEL_SEPARATOR_ANIMATION_OFFSET);
		Animation animationNumberOfWords = AnimationUtils.loadAnimation(this, R.layout.move_right_animation);
		animationNumberOfWords.setStartOffset(Defines.LEVEL_SEPARATOR_ANIMATION_OFFSET+300);
		Animation animationPointsPerWord = AnimationUtils.loadAnimation(this, R.layout.move_right_animation);
		animationPointsPerWord.setStartOffset(Defines.LEVEL_SEPARATOR_ANIMATION_OFFSET+600);
		
		// The continue button is enabled once the last line has finished appearing
		animationPointsPerWord.setAnimationListener(new Animation.AnimationListener() 
		{

			@Override
			public void onAnimationStart(Animation animation) 
			{}

			@Override
			public void onAnimationRepeat(Animation animation)
			{}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				if(buttonTouchToContinue != null)
				{
					buttonTouchToContinue.setEnabled(true);
				}
			}
		});
		
		// Narration starts together with the animations; its completion listener only sets a flag
		// and stops sounds, and does not move to the next screen.
		SoundPlayer.getInstance().playSound(levelSound, this, locutionCompletitionListener);
		sideArt.startAnimation(animationSideArt);
		levelTitle.startAnimation(animationLevelTitle);
		numberOfWords.startAnimation(animationNumberOfWords);
		pointsPerWord.startAnimation(animationPointsPerWord);
		buttonTouchToContinue.setEnabled(false);
		buttonTouchToContinue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Flag set before leaving, so the focus loss caused by the new activity keeps the
				// music playing; the narration is cut off.
				screenButtonClicked = true;
				
				SoundPlayer.getInstance().stopSounds();
				
				Intent i = new Intent(GranDictatLevelSeparatorActivity.this, GranDictactActivity.class);
				i.putExtra(Defines.LEVEL_INFO_INTENT_EXTRA, currentLevel);
				i.putExtra(Defines.LEVEL_WORDS_INFO_INTENT_EXTRA, currentWords);
				startActivity(i);
				finish();
				
				// Level timing starts once the game screen has been requested.
				GranDictatStatistics.startLevelTime(currentLevel);
			}
		});
		
		buttonInfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The info screen opens on top without finish(), so returning lands back here; the
				// flag keeps the music from being paused on this focus loss.
				screenButtonClicked = true;
				
				Intent i = new Intent(GranDictatLevelSeparatorActivity.this, InfoActivity.class);
				i.putExtra(Defines.GAME_INFO_INTENT_EXTRA, Defines.GRAN_DICTAT_GAME_INFO);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		comScore.onEnterForeground();
		Config.collectLifecycleData();
		// Clears any flag left from an earlier departure, so a later focus loss not caused by a
		// button pauses the music.
		screenButtonClicked = false;
		paused = false;
		
		ApplicationMonitor.getInstance().resumeAfterBackground();
		
		TrackingHelper.startActivity(this);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		comScore.onExitForeground();
		Config.pauseCollectingLifecycleData();
		
		paused = true;

		// Narration is paused here and resumed by resolveSoundState when the window regains focus.
		SoundPlayer.getInstance().pauseSound();
		
		TrackingHelper.stopActivity();
	}
	
	@Override
	public void onBackPressed() 
	{
		// super.onBackPressed() finishes this activity by default; the game menu is then started
		// explicitly so back leads there.
		super.onBackPressed();
	
		Intent i = new Intent(this, GameMenuActivity.class);
		startActivity(i);
		finish();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		
		// Focus changes drive both narration and music: losing focus pauses them, and regaining it
		// resumes them.
		focused = hasFocus;
		
		resolveSoundState();
		resolveMusicState();
	}
	
	private void resolveSoundState()
	{
		if(focused)
		{
			SoundPlayer.getInstance().resumeSound();
		}
		else
		{
			SoundPlayer.getInstance().pauseSound();
		}
	}

	/**
	 * If the window is focused and not paused, starts the level music when it is not playing and
	 * otherwise calls resumeMusic. Otherwise it pauses the music unless screenButtonClicked is
	 * set; in both cases the flag is cleared, so it spares only one focus loss.
	 */
	private void resolveMusicState()
	{
		if(!paused && focused)
		{
			if(!MusicPlayer.getInstance().isPlaying(R.raw.gran_dictat_music))
			{
				MusicPlayer.getInstance().playMusic(R.raw.gran_dictat_music, getApplicationContext());
			}
			else
			{
				MusicPlayer.getInstance().resumeMusic(R.raw.gran_dictat_music);
			}
			
		}
		else
		{
			if(!screenButtonClicked)
			MusicPlayer.getInstance().pauseMusic();
			
			screenButtonClicked = false;
		}
	}
	
	/**
	 * Fills the texts, narration, side art and word count for currentLevel. Only level one sends
	 * an analytics screen state and calls initDictatData to reset the shared game data; later
	 * levels keep the data gathered so far. An unknown level falls to default and changes nothing.
	 */
	public void getCurrentLevelInfo()
	{
		switch (getCurrentLevel()) 
		{
			case Defines.LEVEL_ONE:
				// First level: track the game screen and reset the game data
				HashMap<String,Object> contextData= new HashMap<String, Object>();
				contextData.put("nomApp", "El Gran Dictat");
				contextData.put("seccioPrincipal", "TV3");
				contextData.put("seccioApp", "Joc");
				contextData.put("subseccioApp", "No informat");
				contextData.put("nomPantalla", "El gran dictat");
				contextData.put("contingutMultimedia", "Sense multim\u00e8dia");
				Analytics.trackState("El gran dictat", contextData);
				
				DictatShared.getInstance().initDictatData();
				level="PRIMER NIVELL";
				words="5 PARAULES";
				score="15 PUNTS PER CADA ENCERT";
				levelSound=R.raw.separator_level_1;
				levelSideArt=R.drawable.separator_side_art_1;
				currentWords=Defines.LEVEL_ONE_WORDS;
				break;
			case Defines.LEVEL_TWO:
				level="SEGON NIVELL";
				words="4 PARAULES";
				score="25 PUNTS PER CADA ENCERT";
				levelSound=R.raw.separator_level_2;
				levelSideArt=R.drawable.separator_side_art_2;
				currentWords=Defines.LEVEL_TWO_WORDS;
				break;
			case Defines.LEVEL_THREE:
				level="TERCER NIVELL";
				words="3 PARAULES";
				score="75 PUNTS PER CADA ENCERT";
				levelSound=R.raw.separator_level_3;
				levelSideArt=R.drawable.separator_side_art_3;
				currentWords=Defines.LEVEL_THREE_WORDS;
				break;
			case Defines.LEVEL_FOUR:
				level="QUART NIVELL";
				words="2 PARAULES";
				score="150 PUNTS PER CADA ENCERT";
				levelSound=R.raw.separator_level_4;
				levelSideArt=R.drawable.separator_side_art_4;
				currentWords=Defines.LEVEL_FOUR_WORDS;
				break;
			case Defines.LEVEL_FIVE:
				level="CINQU\u00c8 NIVELL";
				words="1 PARAULA";
				score="300 PUNTS PER CADA ENCERT";
				levelSound=R.raw.separator_level_5;
				levelSideArt=R.drawable.separator_side_art_5;	
				currentWords=Defines.LEVEL_FIVE_WORDS;
				break;

		default:
			break;
		}
	}
	
	/**
	 * Stores the level; any value above LEVEL_FIVE means the game is over, so it logs the finish
	 * event, opens the game-over screen and finishes this one. The caller keeps running after this
	 * returns.
	 */
	public void setCurrentLevel(int level)
	{
		this.currentLevel = level;
		
		if (level > Defines.LEVEL_FIVE)
		{
			FlurryAgent.logEvent(Defines.FLURRY_EVENT_FINISH_GRAN_DICTAT);
			Intent i = new Intent(this, GranDictatGameOverActivity.class);
			startActivity(i);			
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// The level comes from getIntent() rather than from the intent argument, so the launching
		// intent must carry extras; getInt yields 0 if the key is absent.
		this.setCurrentLevel(this.getIntent().getExtras()
				.getInt(Defines.LEVEL_INFO_INTENT_EXTRA));
	}
	
	public int getCurrentLevel()
	{
		return currentLevel;
	}
}
