/*
 * Runs the end-of-game screen for a La Frase Desfeta round. In onCreate it closes and sends the
 * round's statistics and analytics, then shows the score from FraseShared as four digit boxes and
 * a summary sentence. It also builds shareText, which both share buttons post. Facebook sharing
 * opens a session and shows a feed dialog from the session callback, while Twitter sharing posts
 * on a worker thread and reports back through a main-thread Handler. Four buttons leave for
 * resume, menu, ranking or a new game. The paused, focused and screenButtonClicked flags decide in
 * resolveMusicState whether game music plays or pauses.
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
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;
import com.lorlezo.dataModel.FraseShared;
import com.lorlezo.dataModel.MessagePosted;
import com.lorlezo.dataModel.SocialShare;
import com.lorlezo.thirds.TrackingHelper;
import com.lorlezo.twitter.TwitterDialog;
import com.lorlezo.util.ApplicationMonitor;
import com.lorlezo.util.FraseDesfetaStatistics;
import com.lorlezo.util.MusicPlayer;
import com.lorlezo.util.SocialStatus;
import com.lorlezo.util.Util;

import dorrevex.screens.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Implements the legacy Facebook.DialogListener itself, but the authorize call in loginToFacebook
 * passes its own listener.
 */
public class FraseDefestaGameOverActivity extends Activity implements Facebook.DialogListener {

	@SuppressWarnings("unused")
	private Typeface mediumType,lightType;
	private ProgressBar progressBar = null;
	private RelativeLayout correctAnswersLayout = null;
	private TextView correctAnswersText = null;
	private Facebook facebook;
	private UiLifecycleHelper uiHelper;
	private AsyncFacebookRunner mAsyncRunner;
	private boolean doWallpostOnComplete = false;
	
	/**
	 * Each tap on the matching share button flips these flags.
	 */
	private boolean shareFacebookButtonActive,shareTwitterButtonActive;
	private AccessToken authorizedAccessToken;
	ImageButton shareFacebookButton, shareTwitterButton, goShareButton;
	String shareText;
	SocialStatus socialStatus;
	
	/**
	 * Set by every button that leaves the screen or opens a share flow, so the focus loss that
	 * follows does not pause the shared music; resolveMusicState and onResume clear it.
	 */
	private boolean screenButtonClicked;
	/**
	 * Set in onPause and cleared in onResume; only resolveMusicState reads it.
	 */
	private boolean paused;
	/**
	 * Mirrors window focus and is updated before each resolveMusicState call.
	 */
	private boolean focused;
    	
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
	
	View.OnClickListener shareListener = null;
    private Session.StatusCallback callback;
       	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Session state changes reach the share logic through the callback field, which is
	    // assigned further down in onCreate.
	    uiHelper = new UiLifecycleHelper(this, callback);
	    uiHelper.onCreate(savedInstanceState);
		setContentView(R.layout.frase_defesta_game_over);

		//TRACKING ADOBE
		Config.setContext(this.getApplicationContext());
		// Closes the round's timing before the statistics matrix is printed and sent, so the sent
		// data covers the whole game.
		FraseDesfetaStatistics.setEndGameTime();
		FraseDesfetaStatistics.pauseSentenceTime();

		FraseDesfetaStatistics.printMatrix();
		FraseDesfetaStatistics.sendStatistics();
	
		//EVENT: Acaba amb una bonificació de 5 encerts
		
		if( FraseDesfetaStatistics.isBonificacio_cinc_encerts() ){
			// Reported only when the round ended with the five-correct bonus.
			FraseDesfetaStatistics.sendEvent("Acaba amb una bonificació de 5 encerts");
		}

		//STATE
		HashMap<String, Object> contextData = new HashMap<String, Object>();	
    	// Context data for the Adobe page view of the final score screen; Config.setContext above
    	// must run before any Analytics call.
    	contextData.put("nomApp", "El Gran Dictat");
    	contextData.put("seccioPrincipal", "TV3");
    	contextData.put("seccioApp", "Joc");
    	contextData.put("subseccioApp", "No informat");
    	contextData.put("nomPantalla", "Puntuació final");
    	contextData.put("contingutMultimedia", "Sense multimèdia");
    	Analytics.trackState("Puntuació final", contextData);
		
		// Every score and summary view uses the light face.
		mediumType = Typeface.createFromAsset(this.getAssets(),"fonts/DINMedium.otf"); 
		lightType = Typeface.createFromAsset(this.getAssets(),"fonts/DINLight.otf"); 
		
		View shareLayout = findViewById(R.id.firstLayout);
		View scoreLayout = findViewById(R.id.scoreLayout);
		
		
		correctAnswersText = (TextView)findViewById(R.id.correctAnswersText);
		
		TextView scoreText0 = (TextView)findViewById(R.id.xgc_scoreText0);	
		TextView scoreText1 = (TextView)findViewById(R.id.xgc_scoreText1);
		TextView scoreText2 = (TextView)findViewById(R.id.xgc_scoreText2);
		TextView scoreText3 = (TextView)findViewById(R.id.xgc_scoreText3);
		
		TextView finalScoreText = (TextView)findViewById(R.id.finalScoreText);
		
		ImageButton backToMenuButton = (ImageButton)findViewById(R.id.button_back);
		ImageButton goToRankingButton = (ImageButton)findViewById(R.id.button_ranking);
		ImageButton playAgainButton = (ImageButton)findViewById(R.id.button_play_again);
		ImageButton resumeButton = (ImageButton)findViewById(R.id.button_resume);
		shareFacebookButton = (ImageButton)findViewById(R.id.shareFacebook);
		shareTwitterButton = (ImageButton)findViewById(R.id.shareTwitter);	
		
		correctAnswersText.setTypeface(lightType);
		finalScoreText.setTypeface(lightType);
		
		scoreText0.setTypeface(lightType);	
		scoreText1.setTypeface(lightType);
		scoreText2.setTypeface(lightType);
		scoreText3.setTypeface(lightType);
		
		float density = getResources().getDisplayMetrics().densityDpi;
		
		// One SocialStatus holds the stored Twitter and Facebook credentials for this screen and
		// is shared with the share handlers below.
		socialStatus = new SocialStatus(FraseDefestaGameOverActivity.this);	
		authorizedAccessToken = socialStatus.getTwitterAccessToken();
		

		shareFacebookButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				shareFacebookButtonActive = !shareFacebookButtonActive;
				screenButtonClicked = true;
				FlurryAgent.logEvent(Defines.FLURRY_EVENT_LOGIN_FACEBOOK);
				// With no active session nothing happens. A session that is neither opened nor
				// closed is opened for read with the public_profile permission. Any other session
				// goes through openActiveSession, which may show the login UI. Both paths report
				// to callback, which shows the feed dialog once the state is OPENED.
				Session session = Session.getActiveSession();
			    if (session != null){
			        if (!session.isOpened() && !session.isClosed()){
			            session.openForRead(new Session.OpenRequest(FraseDefestaGameOverActivity.this).setPermissions(Arrays.asList("public_profile")).setCallback(callback));
			        }else{
			            Session.openActiveSession(FraseDefestaGameOverActivity.this, true, callback);
			        }
			    }
			    
			   
			}
		});
		
		// A final local lets the anonymous listener, Handler and Runnable capture the same
		// SocialStatus object.
		final	SocialStatus finSocialStatus = this.socialStatus;
		shareTwitterButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				shareTwitterButtonActive = !shareTwitterButtonActive;
				screenButtonClicked = true;
				FlurryAgent.logEvent(Defines.FLURRY_EVENT_LOGIN_TWITTER);
				// Offline taps show only the connection error dialog, and no token is read.
				if (!Util.isOnline(FraseDefestaGameOverActivity.this)) {
					Util.createDialog(FraseDefestaGameOverActivity.this, getString(R.string.connectioError)).show();
				} else if (finSocialStatus.getTwitterAccessToken() != null) {				
					// Built inside onClick on the UI thread, so handleMessage runs on the main
					// thread. There it can show a dialog with the worker's result, which the
					// worker thread itself may not do.
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							String dialogMsg = "";
							MessagePosted mp = (MessagePosted) msg.obj;
							
							// If the token was cleared while posting, dialogMsg stays empty and no
							// dialog appears.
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
								Util.createDialog(FraseDefestaGameOverActivity.this, dialogMsg).show();
							}
						}
					};
					
					// Consumer key, secret and callback come from string resources; the dialog is
					// only used here to post with the saved token.
					final TwitterDialog twitterDialog = new TwitterDialog(getApplicationContext(), getResources().getString(R.string.consumerKey), getResources().getString(R.string.consumerSecret), getResources().getString(R.string.callbackURL), finSocialStatus);
					// The tweet is sent off the main thread because updateTwitterStatus does
					// network I/O.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							MessagePosted mp = new MessagePosted();
							if (finSocialStatus.getTwitterAccessToken() != null) {
								SocialShare.setTwitterDialog(twitterDialog);
								SocialShare.getTwitterDialog().setCredentials(finSocialStatus.getTwitterAccessToken());
								boolean twitterPosted = true;
								try {		
									// Posts the same shareText that Facebook uses, built below in
									// onCreate before any tap can happen.
									SocialShare.getTwitterDialog().updateTwitterStatus(shareText);
								} catch (TwitterException e) {
									e.printStackTrace();
									twitterPosted = false;
									// An error code of -1 drops the stored token, so the next tap
									// takes the login branch instead of retrying with it.
									if (e.getErrorCode() == -1) {
										finSocialStatus.clearTwitterAccessToken();			
									}
								} catch (IllegalStateException e) {
									e.printStackTrace();
									twitterPosted = false;
								}
								mp.setTwitter(twitterPosted);
								HashMap<String, Object> contextData =new HashMap<String, Object>();
								contextData.put("pantallaShare", "Puntuació final");
								contextData.put("xarxaShare", "Twitter");
								Analytics.trackAction("Compartir", contextData);
							}else {
								// The token vanished between the tap and this thread, so it is
								// cleared and an empty MessagePosted is sent; the handler then
								// shows nothing.
								finSocialStatus.clearTwitterAccessToken();				
							}
							// The message is sent on every path, so the handler always gets a
							// MessagePosted.
							msg.obj = mp;
							handler.sendMessage(msg);
						}
					});
					thread.start();
				} else if (!isFinishing()) {				
					// With no saved token, and only while the activity is not finishing, this
					// shows the Twitter login dialog, which gets the same SocialStatus so it can
					// store the new token.
					SocialShare.setSocialStatus(finSocialStatus);
					SocialShare.createTwitterDialog(FraseDefestaGameOverActivity.this).show();	
				}		
			}
		});

		// Five correct sentences uses the fixed wording; any other count puts the number in, e.g.
		// 3 correct and 420 points gives "He resolt 3 de les 5 frases … 420 punts".
		if (FraseShared.getInstance().getCorrectFrases() == 5) {
			correctAnswersText.setText(String.format("HE RESOLT LES 5 FRASES DE LA FRASE DESFETA" +
					" AL JOC D'EL GRAN DICTAT I HE OBTINGUT %d PUNTS" +
					" http://game.example/Android", FraseShared.getInstance().getIntSharedScore()));		
			// shareText is the mixed-case version that is posted; the uppercase copy only fills
			// the on-screen label.
			shareText = String.format("He resolt les 5 frases de La Frase Defesta" +
					" al joc d'El Gran Dictat i he obtingut %d punts" +
					" http://game.example/Android", FraseShared.getInstance().getIntSharedScore());
		} else {
			correctAnswersText.setText(String.format("HE RESOLT %d DE LES 5 FRASES" +
					" DE LA FRASE DESFETA AL JOC D'EL GRAN DICTAT I HE OBTINGUT %d PUNTS" +
					" http://game.example/Android", FraseShared.getInstance().getCorrectFrases(),
					FraseShared.getInstance().getIntSharedScore()));		
			
			shareText = String.format("He resolt %d de les 5 frases" +
					" de La Frase Defesta al joc d'El Gran Dictat i he obtingut %d punts" +
					" http://game.example/Android", FraseShared.getInstance().getCorrectFrases(),
					FraseShared.getInstance().getIntSharedScore());
		}

		// Assigned after the click listeners are wired, but those listeners read the field only
		// when tapped, so they pass this instance to the session.
		callback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                onSessionStateChange(session, state, exception);
                Log.d("fb", state.toString());
               // Matches only the exact OPENED state name; other open states such as
               // OPENED_TOKEN_UPDATED only get logged.
               if(state.toString().equalsIgnoreCase("OPENED")){
                	Bundle params = new Bundle();
                    params.putString("name", "Frase Desfeta");
                    params.putString("description", shareText);
                    params.putString("link", "http://game.example/Android");
                    params.putString("picture", "http://assets.example/labs/icon.png");

                   // The feed dialog is pre-filled with shareText as its description, plus a fixed
                   // name, link and picture.
                   WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(FraseDefestaGameOverActivity.this,Session.getActiveSession(),params))
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                                @Override
                                public void onComplete(Bundle values,FacebookException error) {
                                    if (error == null) {
                                        // When the story is posted, show the success dialog
                                        final String postId = values.getString("post_id");
                                        // A post_id means the story was published, so success is
                                        // shown and a Compartir action is tracked. A null post_id,
                                        // or a user cancel, ends silently. Any other error shows
                                        // the Facebook error dialog.
                                        if (postId != null) {
                                        	Util.createDialog(FraseDefestaGameOverActivity.this, getResources().getString(R.string.messageSuccessfullyFacebook)).show();
                                            HashMap<String, Object> contextData =new HashMap<String, Object>();
            								contextData.put("pantallaShare", "Puntuació final");
            								contextData.put("xarxaShare", "Facebook");
            								Analytics.trackAction("Compartir", contextData);
                                        } else {
                                            // User clicked the Cancel button

                                        }
                                    } else if (error instanceof FacebookOperationCanceledException) {
                                        // User clicked the "x" button

                                    } else {
                                        // Generic, ex: network error

                                    	Util.createDialog(FraseDefestaGameOverActivity.this, getResources().getString(R.string.messageErrorFacebook)).show();
                                    }
                                }

                            })
                            .build();
                    feedDialog.show();
                }

            }
        };
		
		// The score is split into four digit boxes. For 357: 357/1000=0, 357%1000/100=3,
		// 357%100/10=5, 357%10=7. At 10000 or above, the first box shows more than one digit, e.g.
		// "10".
		int score = FraseShared.getInstance().getIntSharedScore(); 
		
		scoreText0.setText(""+ (score/1000));
		scoreText1.setText(""+ (score%1000/100));
		scoreText2.setText(""+ (score%100/10));
		scoreText3.setText(""+ (score%10));
		
		Animation animationShareLayout = AnimationUtils.loadAnimation(this, R.layout.move_right_animation);
		// The share panel slides in after two offsets and the score fades in after three, so they
		// appear one after the other.
		animationShareLayout.setStartOffset(2*Defines.LEVEL_SEPARATOR_ANIMATION_OFFSET);
		
		Animation animationScoreLayout = AnimationUtils.loadAnimation(this, R.layout.alpha_appear_animation);
		animationScoreLayout.setStartOffset(3*Defines.LEVEL_SEPARATOR_ANIMATION_OFFSET);
		
		shareLayout.startAnimation(animationShareLayout);
		scoreLayout.startAnimation(animationScoreLayout);
		
		resumeButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				screenButtonClicked=true;
				// Leaves FraseShared untouched, unlike menu and play-again, so the resume screen
				// still sees this round's data.
				Intent i = new Intent(FraseDefestaGameOverActivity.this, FraseDefestaResumeActivity.class);				
				startActivity(i);
				finish();
				SocialShare.setTwitterDialog(null);
			}
		});
		
		backToMenuButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				screenButtonClicked=true;									
				// Clears the round's shared data before going back to the menu.
				FraseShared.getInstance().initSharedData();
				Intent i = new Intent(FraseDefestaGameOverActivity.this, MainMenuActivity.class);				
				startActivity(i);
				finish();
				SocialShare.setTwitterDialog(null);
			}
		});
		
		goToRankingButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				//Adobe
				HashMap<String, Object> contextData = new HashMap<String, Object>();	
		    	// Page-view context for the ranking screen, tracked before leaving.
		    	contextData.put("nomApp", "El Gran Dictat");
		    	contextData.put("seccioPrincipal", "TV3");
		    	contextData.put("seccioApp", "Rànquings");
		    	contextData.put("subseccioApp", "Puntuacions");
		    	contextData.put("nomPantalla", "Puntuació La Frase Desfeta");
		    	contextData.put("contingutMultimedia", "Sense multimèdia");
		    	Analytics.trackState("Puntuació La Frase Desfeta", contextData);
				 
				screenButtonClicked=true;									
				FlurryAgent.logEvent(Defines.FLURRY_EVENT_ENTER_RANKING_FRASE_DESFETA);
				Intent i = new Intent(FraseDefestaGameOverActivity.this, RankingActivity.class);
				// The ranking screen is told it was opened from the game, not the menu, which
				// ranking to show, and this round's score.
				i.putExtra(Defines.RANKING_COME_FROM_MENU, false);
				i.putExtra(Defines.RANKING_FRASE_DEFESTA, true);
				i.putExtra(Defines.RANKING_GRAN_DICTAT, false);
				i.putExtra(Defines.RANKING_SCORE, FraseShared.getInstance().getIntSharedScore());
				startActivity(i);
				finish();
				SocialShare.setTwitterDialog(null);
			}
		});
		
		playAgainButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent(Defines.FLURRY_EVENT_PLAY_AGAIN_FRASE_DESFETA);
				screenButtonClicked=true;			

				// Shared data is reset before the separator screen starts the new round; the
				// statistics reset follows the start call.
				FraseShared.getInstance().initSharedData();
				Intent i = new Intent(FraseDefestaGameOverActivity.this, FraseDefestaSeparatorActivity.class);
				startActivity(i);
				finish();
				
				FraseDesfetaStatistics.resetFraseDesfeta(FraseDefestaGameOverActivity.this.getApplication());
				
				SocialShare.setTwitterDialog(null);
			}
		});
	}
	
	  /**
	   * Only logs the login or logout; the share reaction lives in callback.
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
	        // Forwards the login result to UiLifecycleHelper so the Facebook session can finish
	        // opening; the other lifecycle overrides forward in the same way.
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
	    protected void onPause() {
	    	super.onPause();
	    	// Stops comScore, Adobe lifecycle and TrackingHelper collection while the screen is
	    	// hidden; onResume restarts each one.
	    	comScore.onExitForeground();
	    	Config.pauseCollectingLifecycleData();
	    	uiHelper.onPause();
	    	
	    	// Music is not paused here; the focus change that follows calls resolveMusicState,
	    	// which reads this flag.
	    	paused = true;
	    	
	    	TrackingHelper.stopActivity();
	    }
	    
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	comScore.onEnterForeground();
	    	Config.collectLifecycleData();
	    	TrackingHelper.startActivity(this);

	    	uiHelper.onResume();
	    	
	    	// Cleared so the next focus loss, e.g. from the home key, pauses music again.
	    	screenButtonClicked=false;
	    	paused = false;
	    	ApplicationMonitor.getInstance().resumeAfterBackground();
	    }
	    
	    @Override
	    public void onWindowFocusChanged(boolean hasFocus) {
	    	super.onWindowFocusChanged(hasFocus);
	    	// Each focus change decides music again, since focus can change without a pause, for
	    	// example when a dialog opens.
	    	focused = hasFocus;
	    	resolveMusicState();
	    }
	    
	    private void loginToFacebook() {
	    	// Fills in the stored token, and the expiry when it is nonzero, so a saved login can
	    	// be used without prompting.
	    	if (socialStatus.getFacebookAccessToken() != null) {	
				facebook.setAccessToken(socialStatus.getFacebookAccessToken());				
			}
			if (socialStatus.getFacebookAccessExpires() != 0) {
				facebook.setAccessExpires(socialStatus.getFacebookAccessExpires());					
			}			
			// An invalid session starts authorization with email and publish_stream. Otherwise
			// shareText is posted straight to me/feed.
			if (!facebook.isSessionValid()) {	
				facebook.authorize(FraseDefestaGameOverActivity.this, new String[] {"email", "publish_stream"},new Facebook.DialogListener () {	
					@Override
					public void onComplete(Bundle values) {
						// Saves the granted token and expiry into SocialStatus so the next call
						// can reuse them.
						socialStatus.setFacebookAccessToken(facebook.getAccessToken());
						socialStatus.setFacebookAccessExpires(facebook.getAccessExpires());	
					}
					
					@Override
					public void onFacebookError(FacebookError fberror) {
						
					}
					
					@Override
					public void onError(DialogError error) {
						
					}
					
					@Override
					public void onCancel() {
						
					}
				});
			} else{			
				// On success a dialog shows and a Compartir action is tracked the same way as the
				// feed dialog; an IOException only prints a stack trace.
				Bundle parameters = new Bundle();
				parameters.putString("message",shareText);	
				try {
					facebook.request("me/feed", parameters, "POST");				
					String dialogMsg = getString(R.string.messageSuccessfullyFacebook);
					Util.createDialog(FraseDefestaGameOverActivity.this, dialogMsg).show();
					
					HashMap<String, Object> contextData =new HashMap<String, Object>();
					contextData.put("pantallaShare", "Puntuació final");
					contextData.put("xarxaShare", "Facebook");
					Analytics.trackAction("Compartir", contextData);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

	    }
	    
	    private void resolveMusicState() {
			// Music plays only while the screen is both resumed and focused. It starts game_music
			// if that track is not playing, or otherwise resumes it.
			if (!this.paused && this.focused) {
				if (!MusicPlayer.getInstance().isPlaying(R.raw.game_music)) {
					MusicPlayer.getInstance().playMusic(R.raw.game_music, getApplicationContext());
				} else {
					MusicPlayer.getInstance().resumeMusic(R.raw.game_music);
				}		
			} else {
				// A loss caused by one of this screen's own buttons keeps the music going into the
				// next screen.
				if(!screenButtonClicked){
					MusicPlayer.getInstance().pauseMusic();
				}
				// One-shot: cleared after any loss so a later unrelated loss pauses music.
				screenButtonClicked = false;
			}
	    }

		/**
		 * The DialogListener methods the class implements do nothing, except onCancel, which
		 * prints to standard output.
		 */
		@Override
		public void onComplete(Bundle values) {

		}

		@Override
		public void onFacebookError(FacebookError facebookError) {
			
		}

		@Override
		public void onError(DialogError dialogError) {
			
		}

		@Override
		public void onCancel() {
			System.out.println("onCancel()");
		}
		
		@Override
		public void onBackPressed() {			
			// Unlike the menu button, this path does not reset FraseShared before opening the menu
			// and finishing.
			super.onBackPressed();
			Intent i = new Intent(this, MainMenuActivity.class);				
			startActivity(i);
			finish();			
		}
}
