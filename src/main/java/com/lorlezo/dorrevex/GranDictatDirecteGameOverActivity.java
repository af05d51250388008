/*
 * Shows the end-of-game screen for the live dictation game: it scores the player's answers, shows
 * the score digit by digit, and offers sharing to Facebook or Twitter, a return to the main menu,
 * or a review of the answers. onCreate reads the correct count and the answer and solution arrays
 * from the launching intent, builds the share text, and wires every button. Twitter posting runs
 * on a worker thread and reports back through a Handler on the UI thread, which shows the result
 * dialog. Facebook sharing opens the active session, and once the session reaches OPENED the
 * status callback shows a feed dialog. The lifecycle overrides forward to the Facebook
 * UiLifecycleHelper and to the analytics libraries.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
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
import com.lorlezo.dataModel.MessagePosted;
import com.lorlezo.dataModel.SocialShare;
import com.lorlezo.twitter.TwitterDialog;
import com.lorlezo.util.GranDictatStatistics;
import com.lorlezo.util.SocialStatus;
import com.lorlezo.util.Util;

import dorrevex.screens.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import twitter4j.TwitterException;

public class GranDictatDirecteGameOverActivity extends Activity {	
	private Facebook mFacebook;
	/**
	 * Running total built by calcularPuntuacion from the per-answer factors; it starts at 0 and is
	 * filled once per onCreate.
	 */
	private int puntuacio=0;
	/**
	 * Session status callback, assigned in onCreate; the Facebook button passes it when it opens a
	 * session.
	 */
	private Session.StatusCallback callback;
	private UiLifecycleHelper uiHelper;
	/**
	 * Share text used as both the Twitter status and the Facebook feed description.
	 */
	private String strResultat;
	private Typeface boldType;
	private Typeface mediumType;
	private Typeface lightType;
	
	private ImageButton btnFacebook;
	private ImageButton btnTwitter;
	
	private TextView resultat;
	private TextView resultatParaules;
	/**
	 * Number of correct words taken from the "correct" intent extra; it is used only for the
	 * displayed texts, while the score is recomputed from the arrays.
	 */
	private int correctes=0;
	
	/**
	 * Five digit slots for the score, least significant digit in marcador0.
	 */
	private TextView marcador0;		
	private TextView marcador1;
	private TextView marcador2;
	private TextView marcador3;
	private TextView marcador4;
	
	private TextView puntuacioFinal;
	private ImageButton tornaInici;
	private ImageButton resumJoc;
	SocialStatus socialStatus;
	private boolean shareTwitterButtonActive;
	private boolean shareFacebookButtonActive;
	private boolean screenButtonClicked;

	
	/**
	 * Only logs the open or closed transition; the feed dialog is shown by the callback built in
	 * onCreate.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
	        if (state.isOpened()) {
	            Log.i("FB_SESSION", "Logged in...");
	        } else if (state.isClosed()) {
	            Log.i("FB_SESSION", "Logged out...");
	        }
	}
	    
    /**
     * Forwards results so the UiLifecycleHelper can complete a Facebook login started from this
     * screen.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gran_dictat_directe_game_over);
        Config.setContext(this.getApplicationContext());

        boldType = Typeface.createFromAsset(getAssets(), "fonts/DINBold.otf");;
	    mediumType = Typeface.createFromAsset(getAssets(), "fonts/DINMedium.otf");;
	    lightType = Typeface.createFromAsset(getAssets(), "fonts/DINLight.otf");;
		
	    btnFacebook = (ImageButton)findViewById(R.id.btnFacebook);
	    btnTwitter = (ImageButton)findViewById(R.id.btnTwitter);
	    
	    marcador0 = (TextView)findViewById(R.id.txt0);
	    marcador1 = (TextView)findViewById(R.id.txt1);
	    marcador2 = (TextView)findViewById(R.id.txt2);
	    marcador3 = (TextView)findViewById(R.id.txt3);
	    marcador4 = (TextView)findViewById(R.id.txt4);
	    
	    marcador0.setTypeface(mediumType);
	    marcador1.setTypeface(mediumType);
	    marcador2.setTypeface(mediumType);
	    marcador3.setTypeface(mediumType);
	    marcador4.setTypeface(mediumType);
	    
	    resultatParaules=(TextView)findViewById(R.id.txtResultat2);
	    resultatParaules.setTypeface(mediumType);
        resultat = (TextView)findViewById(R.id.txtResultat);
        resultat.setTypeface(lightType);
        resultat.setTextColor(getResources().getColor(R.color.BLACK));
        
        // The launching intent must carry extras with "correct", "RESPOSTES_JUGADOR" and
        // "SOLUCIONS"; with no extras, getExtras returns null and this line throws.
        Bundle b = getIntent().getExtras();
        correctes=b.getInt("correct");
        strResultat="He encertat "+correctes+" paraules de 15 al joc d'El Gran Dictat en Directe http://app.example/Android";
        
        
        resultat.setText(strResultat);
        calcularPuntuacion();
        

	    this.callback = new Session.StatusCallback() {
	        @Override
	        public void call(Session session, SessionState state, Exception exception) {
	         	onSessionStateChange(session, state, exception);
	        	 Log.d("fb",state.toString());
	        	 // Compares the state's name, so only the OPENED state triggers the feed dialog
	        	 // and other open states such as a token update do not.
	        	 if (state.toString().equalsIgnoreCase("OPENED")) {
	        		 Bundle params=new Bundle();
	        		 params.putString("name", "El Gran Dictat en Directe");
	        		 params.putString("description", strResultat);
	        		 params.putString("link","http://app.example/Android");
	        		 params.putString("picture","http://media.example/labs/icon.png");
	        		 WebDialog feedDialog = new WebDialog.FeedDialogBuilder(GranDictatDirecteGameOverActivity.this,
	        		         Session.getActiveSession(),
	        		         params)
	        		 .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	        			 @Override
	        			 public void onComplete(Bundle values,
	        					 FacebookException error) {
	        				 // A null error with no post_id shows nothing; a cancelled dialog also
	        				 // shows nothing, and any other error shows the failure message.
	        				 if (error == null) {
	                             // When the story is posted, show the success message
	                             final String postId = values.getString("post_id");
	                             if (postId != null) {
	                                 Dialog dialog = Util.createDialog(GranDictatDirecteGameOverActivity.this, getResources().getString(R.string.messageSuccessfullyFacebook));
	                          	    dialog.show();
	                          	    {
	                                  	  HashMap<String, Object> data = new HashMap<String, Object>();
	                                  	  data.put("pantallaShare", "Puntuació final");
	                                  	  data.put("xarxaShare", "Facebook");
	                                  }
	                           	}
	                         } else if (!(error instanceof FacebookOperationCanceledException)) {
	                        	 	Dialog dialog = Util.createDialog(GranDictatDirecteGameOverActivity.this, getResources().getString(R.string.messageErrorFacebook));
	                        	 	dialog.show();
	                            }
	        			 }
	        		 })
	        		         .build();
	        		 feedDialog.show();
	        	 }
	        }
	    };
		
		
		
        	// Final copies let the anonymous listener, Handler and Runnable below capture the
        	// activity and one shared SocialStatus.
        	final GranDictatDirecteGameOverActivity _this=this;
      	    final SocialStatus finSocialStatus=new SocialStatus(this);
        
        btnTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				screenButtonClicked=true;
				shareTwitterButtonActive=!shareTwitterButtonActive;
				// Three paths: offline shows a connection error; a stored access token posts at
				// once; with no token the Twitter login dialog is opened instead.
				if (Util.isOnline(GranDictatDirecteGameOverActivity.this)){
					if (finSocialStatus.getTwitterAccessToken()!=null) { 
						 // Created inside onClick on the UI thread, so this Handler runs
						 // handleMessage on that thread, where dialogs may be shown.
						 Handler handler = new Handler() {
							    @Override public void handleMessage(Message msg) {
							    	 String dialogMsg = "";
							    	 MessagePosted mp = (MessagePosted) msg.obj;
							    	 // If the worker cleared the token, for example after error
							    	 // code -1, dialogMsg stays empty and no dialog appears.
							    	 if (finSocialStatus.getTwitterAccessToken()!= null) {
							    		 SocialShare.getTwitterDialog();
							    		 dialogMsg+="\n";
							    		 if (mp.isPosteInTwitter()){                                                            
							    			 dialogMsg += _this.getString(R.string.messageSuccessfullyTwitter);
							    			 
							    		 } else {
							    			 dialogMsg += "TWITTER: HI HA HAGUT UN ERROR, INTENTA-HO DE NOU";
							    		 }
							    		
							    	 }
							    	 
							    	 System.out.println("dialogMsg: "+dialogMsg);
							    	 if(!dialogMsg.equals("")){
							    		 Dialog dialog = Util.createDialog(_this, dialogMsg);
							    		 
							    		 dialog.show();
							    	  }
							    	
							    }
							};
							// Built on the UI thread from the app's key, secret and callback
							// resources, then handed to SocialShare inside the worker thread.
							final TwitterDialog twitterDialog = new TwitterDialog(getApplicationContext(), getResources().getString(R.string.consumerKey), getResources().getString(R.string.consumerSecret), getResources().getString(R.string.callbackURL), finSocialStatus);
							
							 // The post runs off the UI thread because updateTwitterStatus does
							 // network I/O; the result travels back in a MessagePosted.
							 new Thread(new Runnable() {
							     public void run() {
							    	 Message msg = new Message();
							    	 MessagePosted mp = new MessagePosted();
							    	 if (finSocialStatus.getTwitterAccessToken()!=null) {
							    		 SocialShare.setTwitterDialog(twitterDialog);   
							    		 SocialShare.getTwitterDialog().setCredentials(finSocialStatus.getTwitterAccessToken());
							    		 boolean twitterPosted = true;
							    		 try {
							    			 SocialShare.getTwitterDialog().updateTwitterStatus(strResultat);
											
											} catch (TwitterException e) {
												e.printStackTrace();
												twitterPosted = false;
												// Error code -1 leads to dropping the stored token,
												// so the next tap goes through the login dialog
												// again.
												if (e.getErrorCode() == -1) {
													finSocialStatus.clearTwitterAccessToken();
												}
											} catch (IllegalStateException e) {
												e.printStackTrace();
												// An IllegalStateException resets the game
												// statistics through GranDictatStatistics before the
												// post is marked as failed.
												GranDictatStatistics.resetEGD(GranDictatDirecteGameOverActivity.this.getApplication());
												twitterPosted = false;
											}
							    			// The share is reported to Adobe Analytics whether or
							    			// not the post succeeded.
							    			mp.setTwitter(twitterPosted);
							    			{
									        	  HashMap<String, Object> data = new HashMap<String, Object>();
									        	  data.put("pantallaShare", "Puntuació final");
									        	  data.put("xarxaShare", "Twitter");
									        	  // Report an Action to Adobe
									        	  Analytics.trackAction("Compartir", data);
									          }
							    		 
							    			 
							    	 } else {
							    		 // Reached only if the token vanished between the click
							    		 // check and this thread; clearing it keeps the state
							    		 // consistent for the next tap.
							    		 finSocialStatus.clearTwitterAccessToken();
							    	 }
							    
							       msg.obj= mp;
							       // handleMessage always receives a MessagePosted, even when
							       // nothing was posted.
							       handler.sendMessage(msg);
							    	 
							     }}).start();
					} else if (!GranDictatDirecteGameOverActivity.this.isFinishing()) {
						SocialShare.setSocialStatus(finSocialStatus);
						SocialShare.createTwitterDialog(_this).show();
						
					}
				} else {
					Dialog message = Util.createDialog(_this, getString(R.string.connectioError));
					message.show();
				}
			}
		});
        
		btnFacebook.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				shareFacebookButtonActive=!shareFacebookButtonActive;
				screenButtonClicked=true;
				
			Session session = Session.getActiveSession();
			// With no active session the tap does nothing; an open or closed session is reopened
			// with the login UI allowed, and any other state opens for reading with
			// public_profile.
			if ((session != null)) {
				  if ((session.isOpened()) || (session.isClosed())){
					  Session.openActiveSession(GranDictatDirecteGameOverActivity.this, true, callback);
				  } else {
				        session
				            .openForRead(new Session.OpenRequest(GranDictatDirecteGameOverActivity.this)
				            .setPermissions(
				                Arrays.asList("public_profile"))
				            .setCallback(callback));
				    
				  }
				  
				}
		
			}
		});
		puntuacioFinal=(TextView)findViewById(R.id.txtPuntuacioFinal);
		puntuacioFinal.setTypeface(lightType);
		
			tornaInici = (ImageButton)findViewById(R.id.btnTornaInici);
			tornaInici.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// finish removes this screen, so Back from the menu does not return to the
					// results.
					Intent i= new Intent(GranDictatDirecteGameOverActivity.this, MainMenuActivity.class);
					startActivity(i);
					finish();
				}
			});
			
			
			resumJoc=(ImageButton)findViewById(R.id.btnResum);
			resumJoc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the same answer and solution arrays on to the review screen.
					Intent i= new Intent(GranDictatDirecteGameOverActivity.this, GranDictatDirecteResumActivity.class);
					Bundle b = getIntent().getExtras();
					String[] respostesJugador=b.getStringArray("RESPOSTES_JUGADOR");
					String[] solucions=b.getStringArray("SOLUCIONS");
					
					Bundle bnd = new Bundle();
					bnd.putStringArray("SOLUCIONS",solucions);
					bnd.putStringArray("RESPOSTES_JUGADOR",respostesJugador);
					i.putExtras(bnd);
					
					
					startActivity(i);
					finish();
					
				}
			});
			
			String s="";
			// Singular label for exactly one word and plural for every other count, including 0.
			if (correctes==1)
				s="1 PARAULA ENCERTADA";
			else
				s=correctes+" PARAULES ENCERTADES";
			resultatParaules.setText(s);
			
	}
		
	/**
	 * Maps a question index to its points: 0–4 give 20, 5–8 give 50, 9–11 give 100, 12–13 give 200
	 * and 14 gives 500; any other index gives 0. The maximum is 5·20+4·50+3·100+2·200+500 = 1500.
	 */
	private int getFactorForAnswer(int answerID) {
		int factor=0;
		switch (answerID) {
			case 0: case 1: case 2: case 3: case 4:
				factor = 20;
			  break;
			case 5: case 6: case 7: case 8:
				factor = 50;
			  break;
			case 9: case 10: case 11:
				factor = 100;
			  break;
			case 12: case 13:
				factor = 200;
			  break;
			case 14:
				factor = 500;
			  break;
		}
		
		return factor;
		
				}
	
	private void calcularPuntuacion() {
		Bundle b = getIntent().getExtras();
		String[] respostesJugador=b.getStringArray("RESPOSTES_JUGADOR");
		String[] solucions=b.getStringArray("SOLUCIONS");
		// Assumes both arrays hold at least 15 entries. Unanswered (null) entries are skipped, and
		// answers match the solution without regard to case. Example: correct answers at indices
		// 0, 9 and 14 give 20+100+500 = 620.
		for (int i=0;i<15;i++) {
			if (respostesJugador[i]!=null) {
				if (respostesJugador[i].equalsIgnoreCase(solucions[i])) {
					puntuacio+=getFactorForAnswer(i);
				}
			}
		}
		
		showPuntuacio(puntuacio);
		
	}
	
	/**
	 * Writes one digit per TextView, units first: 620 sets marcador0 to "0", marcador1 to "2" and
	 * marcador2 to "6". Unused slots, and every slot when the score is 0, keep the text from the
	 * layout. Five slots cover the maximum of 1500.
	 */
	private void showPuntuacio(int puntuacionFinal) {
		int number = puntuacionFinal;
		int pos = 0;
		TextView[] array = {marcador0, marcador1, marcador2, marcador3, marcador4};
		
		while (number > 0) {
			array[pos].setText(String.valueOf(number%10));
			number = number/10;
			pos++;
		}		
	}
	
	
	
	private void loginToFacebook() {
			socialStatus= new SocialStatus(this);
	
			if (socialStatus.getFacebookAccessToken() != null) {
				mFacebook.setAccessToken(socialStatus.getFacebookAccessToken());
			}
	
			if (socialStatus.getFacebookAccessExpires() != 0) {
				mFacebook.setAccessExpires(socialStatus.getFacebookAccessExpires());
			}
	
		/*
		 * Only call authorize if the session is not valid.
		 */
		if(!mFacebook.isSessionValid()) {
	
			mFacebook.authorize(this, new String[] {"email", "publish_stream"}, new Facebook.DialogListener() {
	
				@Override
				public void onCancel() {
				}
	
				@Override
				public void onComplete(Bundle values) {
					socialStatus.setFacebookAccessToken(mFacebook.getAccessToken());
					socialStatus.setFacebookAccessExpires(mFacebook.getAccessExpires());
					
					}
				
	
				@Override
				public void onError(DialogError e) {
				}
	
				@Override
				public void onFacebookError(FacebookError e) {
				}
			});	
		} else {
			Bundle parameters = new Bundle();
			parameters.putString("message", strResultat);
		
			try {
				mFacebook.request("me/feed", parameters, "POST");   
				String dialogMsg = getString(R.string.messageSuccessfullyFacebook);
				Dialog dialog = Util.createDialog(this, dialogMsg);
				dialog.show();
				{
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("pantallaShare", "Puntuació final");
					data.put("xarxaShare", "Facebook");
					// Report an Action to Adobe
					Analytics.trackAction("Compartir", data);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}  
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onExitForeground in onPause so comScore and Adobe lifecycle tracking see this
		// screen's foreground time.
		comScore.onEnterForeground();
		Config.collectLifecycleData();
		// The UiLifecycleHelper needs its onResume and onPause calls to keep the Facebook session
		// state in step with the activity.
		uiHelper.onResume();
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
		Config.pauseCollectingLifecycleData();
		uiHelper.onPause();
	}

}
