/*
 * Shows the end-of-game screen of the dictation game and lets the player share the result or
 * leave. onCreate reads the score and correct-word count from the DictatShared singleton, splits
 * the score into five digit views, builds the share text and starts the entry animations. The
 * Facebook button opens a session whose status callback shows a feed dialog once the state is
 * OPENED. The Twitter button either posts on a worker thread and reports back through a
 * main-thread Handler, or shows a login dialog. Lifecycle overrides forward to UiLifecycleHelper
 * and the analytics SDKs, and focus changes drive resolveMusicState.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.lorlezo.dataModel.DictatShared;
import com.lorlezo.dataModel.MessagePosted;
import com.lorlezo.dataModel.SocialShare;
import com.lorlezo.thirds.TrackingHelper;
import com.lorlezo.twitter.TwitterDialog;
import com.lorlezo.util.ApplicationMonitor;
import com.lorlezo.util.GranDictatStatistics;
import com.lorlezo.util.MusicPlayer;
import com.lorlezo.util.SocialStatus;
import com.lorlezo.util.Util;

import dorrevex.screens.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import twitter4j.TwitterException;

public class GranDictatGameOverActivity extends Activity implements Facebook.DialogListener{
	
	private Typeface mediumType;
	private Typeface lightType;
	
	ImageButton shareTwitterButton;
	ImageButton shareFacebookButton;
	
	/**
	 * Set by every screen button before it opens a dialog or activity, so the focus loss that
	 * follows does not pause the game music. resolveMusicState clears it after one unfocused pass,
	 * and onResume also clears it.
	 */
	private boolean screenButtonClicked;
	
	/**
	 * Not read or assigned anywhere else in this class.
	 */
	private ProgressBar progressBar = null;
	private RelativeLayout correctAnswersLayout = null;
	private TextView correctAnswersText = null;
	private boolean doWallpostOnComplete = false;
	View.OnClickListener shareListener = null;
	
	private Facebook facebook;
	
	// FACEBOOK
	
	private UiLifecycleHelper uiHelper;
	/**
	 * Assigned near the end of onCreate, after uiHelper has been built and the share listeners
	 * attached. It is passed to the Facebook session calls when the button is tapped, so it only
	 * has to exist by then.
	 */
	private Session.StatusCallback callback;
	
	private boolean shareFacebookButtonActive;
	private boolean shareTwitterButtonActive;
	/**
	 * Share text posted to Twitter and used as the Facebook feed description. It is filled in
	 * onCreate from the same DictatShared values shown on screen, in mixed case, while the
	 * on-screen copy is upper case.
	 */
	private String shareString;
	
	/**
	 * focused and paused together decide in resolveMusicState whether music plays. Music runs only
	 * when the activity is resumed and its window has focus.
	 */
	private boolean focused;
	private boolean paused;
	
	/**
	 * Only logs the transition. The feed dialog is opened by callback, which calls this first.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	    if (state.isOpened()) {
	        Log.i("FB_SESSION", "Logged in...");
	    } else if (state.isClosed()) {
	        Log.i("FB_SESSION", "Logged out...");
	    }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwarding the result lets the Facebook helper finish a login that was started from this
	    // activity.
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();          
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		FlurryAgent.onStartSession(this, Defines.flurryKey); 
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// uiHelper has to be created before any other lifecycle method runs, because onPause,
		// onResume, onSaveInstanceState, onActivityResult and onDestroy all dereference it.
		this.uiHelper = new UiLifecycleHelper(this, callback);
		this.uiHelper.onCreate(savedInstanceState);		
		setContentView(R.layout.gran_dictat_game_over);
		
		Config.setContext (getApplicationContext());
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("nomApp", "El Gran Dictat");
		data.put("seccioPrincipal", "TV3");
		data.put("seccioApp", "Joc");
		data.put("subseccioApp", "No informat");
		data.put("nomPantalla", "Puntuació final");
		data.put("contingutMultimedia", "Sense multimèdia");
		// Page-view tracking for the final score screen. The goToRankingButton handler sends a
		// second state for the ranking screen in the same way.
		Analytics.trackState("Puntuació final", data);
		
		mediumType = Typeface.createFromAsset(getAssets(),"fonts/DINMedium.otf");
		lightType = Typeface.createFromAsset(getAssets(),"fonts/DINLight.otf");
		
		View mainScoreLayout = findViewById(R.id.scoreLayout);		
		
		correctAnswersText = (TextView)findViewById(R.id.correctAnswersText);
		
		TextView scoreText0 = (TextView)findViewById(R.id.xgc_scoreText0);
		TextView scoreText1 = (TextView)findViewById(R.id.xgc_scoreText1);
		TextView scoreText2 = (TextView)findViewById(R.id.xgc_scoreText2);
		TextView scoreText3 = (TextView)findViewById(R.id.xgc_scoreText3);
		TextView scoreText4 = (TextView)findViewById(R.id.xgc_scoreText4);
		ImageButton backToMenuButton = (ImageButton)findViewById(R.id.button_back);
		ImageButton goToRankingButton = (ImageButton)findViewById(R.id.button_ranking);
		
		ImageButton playAgainButton = (ImageButton)findViewById(R.id.button_play_again);
		ImageButton resumeButton = (ImageButton)findViewById(R.id.button_resume);
		
		shareFacebookButton = (ImageButton)findViewById(R.id.shareFacebook);
		shareTwitterButton = (ImageButton)findViewById(R.id.shareTwitter);
		
		TextView finalScoreText = (TextView)findViewById(R.id.finalScoreText);
		
		// Captured as final so the Twitter click handler, its Handler and its worker thread all
		// read and clear the same stored access token.
		final SocialStatus finSocialStatus = new SocialStatus(this);
		
		correctAnswersText.setTypeface(lightType);
		finalScoreText.setTypeface(lightType);
		scoreText0.setTypeface(lightType);
		scoreText1.setTypeface(lightType);
		scoreText2.setTypeface(lightType);
		scoreText3.setTypeface(lightType);
		scoreText4.setTypeface(lightType);
		
		// Llama al login de facebook
		
		shareFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	FlurryAgent.logEvent(Defines.FLURRY_EVENT_LOGIN_FACEBOOK);
            	// The toggle has no effect on the login path below, which runs on every tap.
            	shareFacebookButtonActive = !shareFacebookButtonActive;
            	screenButtonClicked = true;
        		
        		System.out.println("isOnline: "+ Util.isOnline(GranDictatGameOverActivity.this));
        		
        		Session session = Session.getActiveSession();
        		// With no active session the tap does nothing beyond logging. A session that is
        		// neither opened nor closed gets a read request for public_profile. Any other
        		// state goes through openActiveSession with the login UI allowed, and callback
        		// receives the resulting states.
        		if (session != null){
    	        	if (!session.isOpened() && !session.isClosed()) {
    	    	        session.openForRead(new Session.OpenRequest(GranDictatGameOverActivity.this).setPermissions(Arrays.asList("public_profile")).setCallback(callback));
    	    	    }
    	    	    else {
    	        	    Session.openActiveSession(GranDictatGameOverActivity.this, true, callback);
    	        	}	    	    
        		}
            }
        });
		
		// Llama al login de twitter
		
		shareTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	FlurryAgent.logEvent(Defines.FLURRY_EVENT_LOGIN_TWITTER);
            	screenButtonClicked = true;
            	shareTwitterButtonActive = !shareTwitterButtonActive;
            	
            	// The offline check happens before any token test, so an offline tap only shows
            	// the connection error dialog.
            	if (!Util.isOnline(GranDictatGameOverActivity.this)){
        			Util.createDialog(GranDictatGameOverActivity.this, getString(R.string.connectioError)).show();  			
        		}
        		else {
		            if (finSocialStatus.getTwitterAccessToken() != null) {
						/* If user has already authed
		                 * E.g. if user tries to share twice.
		                 */
		                final Handler handler = new Handler() {
		                    @Override
		                    public void handleMessage(Message msg) {
		                    	String dialogMsg = "";
		                    	
		                    	MessagePosted mp = (MessagePosted)msg.obj;
		                        
		                        // The token is checked again because the worker may have cleared
		                        // it. Example: a TwitterException with error code -1 clears the
		                        // token, so this test fails, dialogMsg stays "" and no dialog is
		                        // shown.
		                        if (finSocialStatus.getTwitterAccessToken() != null) {
		                            SocialShare.getTwitterDialog();
		                            
		                            dialogMsg += "\n";

		                            if (mp.isPosteInTwitter()) {
		                                dialogMsg += getString(R.string.messageSuccessfullyTwitter);
		                            } else {
		                                dialogMsg += "TWITTER: HI HA HAGUT UN ERROR, INTENTA-HO DE NOU";
		                            }
		                        }
		                        System.out.println("dialogMsg: " + dialogMsg);
		                        if (!dialogMsg.equals("")) {
		                            Util.createDialog(GranDictatGameOverActivity.this, dialogMsg).show();
		                        }
		                    }
		                };

		                
		                final TwitterDialog twitterDialog = new TwitterDialog(getApplicationContext(),
		                		getResources().getString(R.string.consumerKey), getResources().getString(R.string.consumerSecret),
		                		getResources().getString(R.string.callbackURL), finSocialStatus);

		                /* Server call in separate thread */

		                new Thread(new Runnable() {
		                    @Override
		                    public void run() {
		                        Message msg = new Message();
		                        MessagePosted mp = new MessagePosted();


		                        if (finSocialStatus.getTwitterAccessToken() != null) {
		                        	// Twitter's share for user posts
		                            twitter4j.auth.AccessToken myAccess = finSocialStatus.
		                                    getTwitterAccessToken();

		                            SocialShare.setTwitterDialog(twitterDialog);
		                            SocialShare.getTwitterDialog().setCredentials(myAccess);

		                            boolean twitterPosted = true;
		                            
									try {
										SocialShare.getTwitterDialog().updateTwitterStatus(shareString);
									} catch (TwitterException e) {
										e.printStackTrace();
										twitterPosted = false;
										// Error code -1 drops the saved token, so the next tap
										// takes the login branch instead of retrying with the same
										// credentials.
										if (e.getErrorCode() == -1)
											finSocialStatus.clearTwitterAccessToken();
									} catch (IllegalStateException e){
										e.printStackTrace();
										// An IllegalStateException from the post also resets the
										// game statistics as well as marking the post failed.
										GranDictatStatistics.resetEGD(getApplication());
										twitterPosted = false;
									}
									
									mp.setTwitter(twitterPosted);
									HashMap<String, Object> data = new HashMap<String, Object>();
									data.put("pantallaShare", "Puntuació final");
									data.put("xarxaShare", "Twitter");
									// The share action is tracked whenever a token was present,
									// whether or not the post succeeded.
									Analytics.trackAction("Compartir", data);
		                            
		                        } else {
		                            finSocialStatus.clearTwitterAccessToken();
		                        }

		                        
		                        msg.obj = mp;
		                        handler.sendMessage(msg);
		                    }

		                }).start();
		            } else {
		                /* Login to Twitter */
		            	if (!isFinishing()){
		                	SocialShare.setSocialStatus(finSocialStatus);
		                	SocialShare.createTwitterDialog(GranDictatGameOverActivity.this).show();
		                }
		            }
        		}
            }
        });  
		
		// %d takes the number of correct words and %s the score. For example, 12 words and 3450
		// points put both numbers into the sentence before the link.
		shareString = String.format("De 15 paraules, n'he encertat %d i he obtingut %s punts al " +
				"joc d'El Gran Dictat http://game.example/Android",
				DictatShared.getInstance().getNumberOfCorrectWords(), DictatShared.getInstance().getGameScore());
		
		correctAnswersText.setText(String.format("DE 15 PARAULES, N'HE ENCERTAT %d I HE OBTINGUT %s PUNTS AL " +
				"JOC D'EL GRAN DICTAT http://game.example/Android",
				DictatShared.getInstance().getNumberOfCorrectWords(), DictatShared.getInstance().getGameScore()));
		
		callback = new Session.StatusCallback() {
		    @Override
		    public void call(Session session, SessionState state, Exception exception) {
		        onSessionStateChange(session, state, exception);
				Log.d("fb", state.toString()) ;
				// The state is compared by its string form, so only the OPENED state opens the
				// feed dialog. Later states such as a token refresh do not open it again.
				if(state.toString().equalsIgnoreCase("OPENED")){
					// This is for feed dialog 
					Bundle params = new Bundle();

					params.putString("name", "El Gran Dictat");
					params.putString("description", shareString);
					params.putString("link", "http://game.example/Android");
					params.putString("picture", "http://studio.example/labs/icon.png");
					WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(GranDictatGameOverActivity.this,
													Session.getActiveSession(), params)).
													setOnCompleteListener(new WebDialog.OnCompleteListener() {
							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								// A story counts as posted only when there is no error and the
								// result holds a post_id. Cancelling with the close button shows
								// nothing, and any other error shows the generic Facebook error
								// dialog.
								if (error == null) {
									// When the story is posted, show the success message.
									final String postId = values.getString("post_id");
									if (postId != null) {
										Util.createDialog(GranDictatGameOverActivity.this, getResources().
												getString(R.string.messageSuccessfullyFacebook)).show();
										HashMap<String, Object> data = new HashMap<String, Object>();
										data.put("pantallaShare", "Puntuació final");
										data.put("xarxaShare", "Facebook");
									} 
								} else if (error instanceof FacebookOperationCanceledException) {
									// User clicked the "x" button
									
								} else {
									// Generic, ex: network error
									Util.createDialog(GranDictatGameOverActivity.this, getResources().
											getString(R.string.messageErrorFacebook)).show();
	
								}
							}
						}).build();		
					feedDialog.show();
				}
		    }
		};
		
		// Each view gets one decimal digit, from ten-thousands down to units. For example, 3450
		// gives 0, 3, 4, 5, 0. The first view shows score/10000 unbounded, so 123456 shows "12"
		// there.
		int score = DictatShared.getInstance().getGameScore();
		scoreText0.setText(""+(score/10000));
		scoreText1.setText(""+((score%10000)/1000));
		scoreText2.setText(""+((score%1000)/100));
		scoreText3.setText(""+((score%100)/10));
		scoreText4.setText(""+score%10);

		Animation animationShareLayout = AnimationUtils.loadAnimation(this, R.layout.move_right_animation);
		// The share layout starts after two animation offsets and the score layout after three, so
		// they appear one after the other.
		animationShareLayout.setStartOffset(2 * Defines.LEVEL_SEPARATOR_ANIMATION_OFFSET);
		
		Animation animationScoreLayout = AnimationUtils.loadAnimation(this, R.layout.alpha_appear_animation);
		animationScoreLayout.setStartOffset(3 *  Defines.LEVEL_SEPARATOR_ANIMATION_OFFSET);
		
		findViewById(R.id.firstLayout).startAnimation(animationShareLayout);
		mainScoreLayout.startAnimation(animationScoreLayout);
		
		// Unlike the other navigation buttons, this one opens the resume screen without calling
		// finish, so this screen stays on the back stack.
		resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {	
            	screenButtonClicked = true;
            	Intent i = new Intent(GranDictatGameOverActivity.this, GranDictatResumeActivity.class);
            	startActivity(i);
            	// Each navigation button resets the game statistics and clears the shared Twitter
            	// dialog, so a later game does not reuse them.
            	GranDictatStatistics.resetEGD(getApplication());
            	
                /* Reset twitter dialog */
                SocialShare.setTwitterDialog(null);
            }
        });
		
		backToMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {	
            	screenButtonClicked = true;
            	Intent i = new Intent(GranDictatGameOverActivity.this, MainMenuActivity.class);
            	startActivity(i);
            	finish();
            	GranDictatStatistics.resetEGD(getApplication());
            	
                /* Reset twitter dialog */
                SocialShare.setTwitterDialog(null);
            }
        });
		
		goToRankingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {	
            	HashMap<String, Object> data = new HashMap<String, Object>();
        		data.put("nomApp", "El Gran Dictat");
        		data.put("seccioPrincipal", "TV3");
        		data.put("seccioApp", "Rànquings");
        		data.put("subseccioApp", "Puntuacions");
        		data.put("nomPantalla", "Puntuació El Gran Dictat");
        		data.put("contingutMultimedia", "Sense multimèdia");
        		Analytics.trackState("Puntuació El Gran Dictat", data);
            	FlurryAgent.logEvent(Defines.FLURRY_EVENT_ENTER_RANKING_GRAN_DICTAT);
            	screenButtonClicked = true;
            	Intent i = new Intent(GranDictatGameOverActivity.this, RankingActivity.class);
            	// The extras tell RankingActivity that it was opened from the score screen of this
            	// game mode and which score to show.
            	i.putExtra(Defines.RANKING_COME_FROM_MENU, false);
            	i.putExtra(Defines.RANKING_FRASE_DEFESTA, false);
            	i.putExtra(Defines.RANKING_GRAN_DICTAT, true);
            	i.putExtra(Defines.RANKING_SCORE, DictatShared.getInstance().getGameScore());
            	startActivity(i);
            	finish();
            	GranDictatStatistics.resetEGD(getApplication());
            	
                /* Reset twitter dialog */
                SocialShare.setTwitterDialog(null);
            }
        });
		
		playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {	
            	FlurryAgent.logEvent(Defines.FLURRY_EVENT_PLAY_AGAIN_GRAN_DICTAT);
            	screenButtonClicked = true;
            	Intent i = new Intent(GranDictatGameOverActivity.this, GranDictatLevelSeparatorActivity.class);
            	// Play again always restarts from the level-one separator screen.
            	i.putExtra(Defines.LEVEL_INFO_INTENT_EXTRA, Defines.LEVEL_ONE);
            	startActivity(i);
            	finish();
            	GranDictatStatistics.resetEGD(getApplication());
            	
                /* Reset twitter dialog */
            	SocialShare.setTwitterDialog(null);
            }
        });
	}
	
	
	/**
	 * Restores a saved token and expiry into the facebook object. If the session is still invalid
	 * it starts authorization and saves the new token and expiry on completion. Otherwise it posts
	 * the on-screen result text to me/feed, shows the success dialog and tracks a share. An
	 * IOException is only printed.
	 */
	private void loginToFacebook() {
		
        /* Get existing access_token if any */
        socialStatus = new SocialStatus(this);
        if (socialStatus.getFacebookAccessToken() != null) {
            facebook.setAccessToken(socialStatus.getFacebookAccessToken());
        }
        if (socialStatus.getFacebookAccessExpires() != 0) {
            facebook.setAccessExpires(socialStatus.getFacebookAccessExpires());
        }

        /* Only call authorize if the access_token has expired. */
        if (!facebook.isSessionValid()) {

            facebook.authorize(this, new String[]{"email", "publish_stream"},
                    new Facebook.DialogListener() {

                        @Override
                        public void onCancel() {
                        }
                        
                        @Override
                        public void onComplete(Bundle values) {
                            socialStatus.setFacebookAccessToken(facebook.getAccessToken());
                            socialStatus.setFacebookAccessExpires(facebook.getAccessExpires());
                        }

                        @Override
                        public void onError(DialogError error) {

                        }

                        @Override
                        public void onFacebookError(FacebookError fberror) {

                        }
                    });
        } else { // has session
            Bundle parameters = new Bundle();
            parameters.putString("message", correctAnswersText.getText().toString());
            try {
                facebook.request("me/feed", parameters, "POST");
                String dialogMsg;
                dialogMsg = getString(R.string.messageSuccessfullyFacebook);
                Util.createDialog(GranDictatGameOverActivity.this, dialogMsg).show();
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("pantallaShare", "Puntuació final");
                data.put("xarxaShare", "Facebook");
                Analytics.trackAction("Compartir", data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
    }
	
	/**
	 * Set in loginToFacebook and read by its authorization callback, which stores the new token
	 * there.
	 */
	SocialStatus socialStatus;
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this activity. The main menu is then started
		// explicitly, so back leads there rather than to whatever screen came earlier.
		super.onBackPressed();
		
		Intent i = new Intent(this, MainMenuActivity.class);
		startActivity(i);
		finish();
	}
	
	/**
	 * Facebook.DialogListener callbacks for this activity. Only onCancel does anything, and it
	 * only prints a line.
	 */
	public void onCancel() {
		System.out.println("onCancel()");
	}

	public void onComplete(Bundle values) {
		
	}

	public void onFacebookError(FacebookError e) {
		
	}

	public void onError(DialogError e) {
		
	}
	
	/**
	 * Passing enable as false detaches any listener, which makes the button ignore taps without
	 * hiding it.
	 */
	public void enableOnClickListener(ImageButton btn, View.OnClickListener listener, boolean enable){
		if (enable){
			btn.setOnClickListener(listener);
		}
		else {
			btn.setOnClickListener(null);
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		comScore.onExitForeground();
		Config.pauseCollectingLifecycleData();
		this.uiHelper.onPause();
		// paused is set after the helper and analytics calls. The focus change that follows then
		// pauses the music in resolveMusicState unless a screen button was just tapped.
		paused = true;
		
		TrackingHelper.stopActivity();
	}
	@Override
	protected void onResume(){
		super.onResume();
		comScore.onEnterForeground();
		Config.collectLifecycleData();
		TrackingHelper.startActivity(this);
		
		this.uiHelper.onResume();
		// A fresh resume clears any leftover button flag, so a later real focus loss pauses the
		// music again.
		screenButtonClicked = false;
		paused = false;
		ApplicationMonitor.getInstance().resumeAfterBackground();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);         
        this.focused = hasFocus;
        // Focus changes happen after onResume and around dialogs, so the music decision is made
        // here and not in onResume.
        resolveMusicState();
    }
	
	private void resolveMusicState(){
		if (!paused && focused){
			// Music that is not playing is started from the beginning with the application
			// context. Otherwise resumeMusic is called for the same track.
			if (!MusicPlayer.getInstance().isPlaying(R.raw.game_music)){
				MusicPlayer.getInstance().playMusic(R.raw.game_music, getApplicationContext());
			}
			else {
				MusicPlayer.getInstance().resumeMusic(R.raw.game_music);
			}
		}
		else {
			// The button flag skips exactly one pause and is then cleared. A second focus loss
			// without a new tap pauses the music.
			if (!screenButtonClicked){
				MusicPlayer.getInstance().pauseMusic();
			}
			screenButtonClicked = false;
		}
	}
}
