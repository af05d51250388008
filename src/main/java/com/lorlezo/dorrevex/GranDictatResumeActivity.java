/*
 * Shows the end-of-game summary one dictated word at a time, using the shared DictatShared data:
 * whether the word was right, what was typed when it was wrong, the word's level and how many
 * words of that level were answered correctly. The previous and next buttons step an index through
 * the words. The other buttons leave for the main menu, the ranking, a new game at level one, or
 * the game-over/share screen. As on the level intro, the lifecycle and focus callbacks share the
 * paused, focused and screenButtonClicked flags, so the game music keeps running across button
 * departures and pauses otherwise.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.flurry.android.FlurryAgent;
import com.lorlezo.dataModel.DictatShared;
import com.lorlezo.thirds.TrackingHelper;
import com.lorlezo.util.ApplicationMonitor;
import com.lorlezo.util.MusicPlayer;

import dorrevex.screens.R;

import java.util.HashMap;

public class GranDictatResumeActivity extends Activity
{
	/**
	 * Index of the word on screen, kept within 0 to getNumberOfWords()-1 by the navigation
	 * buttons; it starts at the first word.
	 */
	int currentWord = 0;
	
	private boolean focused;
	private boolean paused;

	/**
	 * Set before leaving through a button or back, so the next focus loss does not pause the
	 * music; cleared by resolveMusicState and onResume.
	 */
	private boolean screenButtonClicked;
	
	private ImageView imgResultat;

	private Typeface boldType;
	private Typeface lightType;
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		FlurryAgent.onStartSession(this, Defines.flurryKey);
		FlurryAgent.logEvent(Defines.FLURRY_EVENT_GAME_RESUME_GRAN_DICTAT);
	}
	
	@Override
   	protected void onStop() 
	{
   		super.onStop();
   		FlurryAgent.onEndSession(this);
   	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gran_dictat_resume);
		
		boldType = Typeface.createFromAsset(getAssets(), "fonts/DINBold.otf");
		lightType = Typeface.createFromAsset(getAssets(), "fonts/DINLight.otf");
		
		ImageButton backToMenuButton = (ImageButton) findViewById(R.id.button_back);
		ImageButton goToRankingButton = (ImageButton) findViewById(R.id.button_ranking);
		ImageButton playAgainButton = (ImageButton) findViewById(R.id.button_play_again);
		ImageButton goShareButton = (ImageButton) findViewById(R.id.button_share);
		ImageButton goToNextWord = (ImageButton) findViewById(R.id.nextWord);
		ImageButton goToPrevWord = (ImageButton) findViewById(R.id.prevWord);
		
		imgResultat = (ImageView) findViewById(R.id.correctWordImage);
		
		Config.setContext(getApplicationContext());
		
		// Sends the summary screen's analytics state, after Config.setContext has supplied the
		// application context.
		HashMap<String,Object> contextData= new HashMap<String, Object>();
		contextData.put("nomApp", "El Gran Dictat");
		contextData.put("seccioPrincipal", "TV3");
		contextData.put("seccioApp", "Joc");
		contextData.put("subseccioApp", "No informat");
		contextData.put("nomPantalla", "Resum del joc");
		contextData.put("contingutMultimedia", "Sense multim\u00e8dia");
		Analytics.trackState("Resum del joc", contextData);
		
		
		//Listeners
		goToNextWord.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// Checked before the pre-increment: with 5 words, index 4 is the last, and
				// pressing next there does nothing.
				if (currentWord < DictatShared.getInstance().getNumberOfWords()-1) 
					showResultForWord(++currentWord);	
			}
		});
		
		goToPrevWord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same guard at the lower end, so index 0 stays put.
				if (currentWord > 0) 
					showResultForWord(--currentWord);
				
			}
		});
		backToMenuButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				screenButtonClicked = true;
				
				Intent i = new Intent(GranDictatResumeActivity.this, MainMenuActivity.class);
				startActivity(i);
				finish();
			}
		});
		
		goToRankingButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				FlurryAgent.logEvent(Defines.FLURRY_EVENT_ENTER_RANKING_GRAN_DICTAT);
				screenButtonClicked = true;
				
				Intent i = new Intent(GranDictatResumeActivity.this, RankingActivity.class);
				// Tells the ranking screen it was reached from the game's end rather than the
				// menu, and passes the final score from the shared data.
				i.putExtra(Defines.RANKING_COME_FROM_MENU, false);
				i.putExtra(Defines.RANKING_FRASE_DEFESTA, false);
				i.putExtra(Defines.RANKING_GRAN_DICTAT, true);
				i.putExtra(Defines.RANKING_SCORE, DictatShared.getInstance().getGameScore());
				startActivity(i);
				finish();
			}
		});
		
		playAgainButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{	
				FlurryAgent.logEvent(Defines.FLURRY_EVENT_PLAY_AGAIN_GRAN_DICTAT);
				screenButtonClicked = true;
				
				Intent i = new Intent(GranDictatResumeActivity.this, GranDictatLevelSeparatorActivity.class);
				// Restarting at level one makes the intro screen reset the shared game data
				// through initDictatData.
				i.putExtra(Defines.LEVEL_INFO_INTENT_EXTRA, Defines.LEVEL_ONE);
				startActivity(i);
				finish();
			}
		});
		
		
		goShareButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				screenButtonClicked = true;
				
				Intent i = new Intent(GranDictatResumeActivity.this, GranDictatGameOverActivity.class);
				startActivity(i);
				finish();
			}
		});
		

		//Mostrar resultados
		showResultForWord(currentWord);
	}
	
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed() finishes the activity by default; the flag keeps the music playing
		// on the resulting focus loss.
		super.onBackPressed();
		
		screenButtonClicked = true;
		
		finish();
	}
	
	/**
	 * First resets every view to the correct-answer look, because the same views are reused each
	 * time the index changes, and a wrong word then overrides them. For a wrong answer, the large
	 * text shows what the player typed in a second colour, while the answeredWord view shows the
	 * expected word.
	 */
	private void showResultForWord (int idx)
	{
		TextView correctWord = (TextView) findViewById(R.id.correctWord);
		correctWord.setTypeface(boldType);
		TextView answeredWord = (TextView) findViewById(R.id.answeredWord);
		answeredWord.setTypeface(boldType);
		TextView wordLevel = (TextView) findViewById(R.id.level_text);
		wordLevel.setTypeface(boldType);
		TextView answeredWords = (TextView) findViewById(R.id.correct_words);
		answeredWords.setTypeface(lightType);
		RelativeLayout wordLayout = (RelativeLayout) findViewById(R.id.completeWord);
		
		correctWord.setTextColor(Color.parseColor("#009f00"));
		wordLayout.setVisibility(View.INVISIBLE);
		imgResultat.setBackgroundResource(R.drawable.img_ok);
		
		correctWord.setGravity(Gravity.CENTER);
		correctWord.setText(DictatShared.getInstance().getWordAt(idx).getWordString());
		if(!DictatShared.getInstance().getWordAt(idx).isCorrect())
		{
			correctWord.setTextColor(Color.parseColor("#c90000"));
			correctWord.setGravity(Gravity.CENTER);
			correctWord.setText(DictatShared.getInstance().getWordAt(idx).getAnsweredWord());
			wordLayout.setVisibility(View.VISIBLE);
			answeredWord.setText(DictatShared.getInstance().getWordAt(idx).getWordString());
			imgResultat.setBackgroundResource(R.drawable.img_error);
		}
		
		// The count is for the level of the word shown: any count other than one gets the plural
		// text, and exactly one gets the singular. For example, 3 correct in that level gives "3
		// PARAULES ENCERTADES".
		if (DictatShared.getInstance().getNumberOfCorrectAnswers(DictatShared.getInstance().getWordAt(idx).getWordLevel()) != 1)					
			answeredWords.setText(String.format("%s PARAULES ENCERTADES",DictatShared.getInstance().getNumberOfCorrectAnswers(DictatShared.getInstance().getWordAt(idx).getWordLevel())));
			
		else
			answeredWords.setText(String.format("%s PARAULA ENCERTADA",DictatShared.getInstance().getNumberOfCorrectAnswers(DictatShared.getInstance().getWordAt(idx).getWordLevel())));
		
		System.out.println("---" +DictatShared.getInstance().getNumberOfCorrectAnswers(DictatShared.getInstance().getWordAt(idx).getWordLevel()));
		
		// A count of zero replaces the plural text set just above with the "none" message.
		if (DictatShared.getInstance().getNumberOfCorrectAnswers(DictatShared.getInstance().getWordAt(idx).getWordLevel())==0)
			answeredWords.setText("CAP PARAULA ENCERTADA");
		
		wordLevel.setText(DictatShared.getInstance().getWordAt(idx).getLevelString());
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		comScore.onExitForeground();
		Config.pauseCollectingLifecycleData();
		
		paused = true;
		
		TrackingHelper.stopActivity();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		comScore.onEnterForeground();
		Config.collectLifecycleData();
		
		// Clears any flag left from an earlier departure, so a focus loss not caused by a button
		// pauses the music.
		screenButtonClicked = false;
		paused = false;
		
		ApplicationMonitor.getInstance().resumeAfterBackground();
		
		TrackingHelper.startActivity(this);
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		
		focused = hasFocus;
		
		resolveMusicState();
	}
	
	/**
	 * Same rule as on the level intro, but with the game music track and no narration: start or
	 * resume the music when focused and not paused; otherwise pause it unless a button departure
	 * is flagged, and clear the flag either way.
	 */
	private void resolveMusicState()
	{
		if(!paused && focused)
		{
			if(!MusicPlayer.getInstance().isPlaying(R.raw.game_music))
			{
				MusicPlayer.getInstance().playMusic(R.raw.game_music, getApplicationContext());
			}
			else
			{
				MusicPlayer.getInstance().resumeMusic(R.raw.game_music);
			}
			
		}
		else
		{
			if(!screenButtonClicked)
			MusicPlayer.getInstance().pauseMusic();
			
			screenButtonClicked = false;
		}
	}
}
