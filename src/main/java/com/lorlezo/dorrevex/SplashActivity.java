/*
 * Shows the splash screen, deletes the cached sounds folder, then syncs the clock with the server
 * before deciding which screen comes next. The server-time request is repeated until an answer
 * arrives fast enough or five answers have come in, and the last answer's shift is stored. On a
 * first run the remote version XML is read and everything goes to PreHomeActivity as extras. Later
 * runs go through goToMainActivity, which makes sure the database exists, compares versions and
 * either offers a download or opens MainMenuActivity. Flurry and comScore sessions follow the
 * activity's start/stop and resume/pause callbacks.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.lorlezo.dataModel.DataBaseHelper;
import com.lorlezo.thirds.TrackingHelper;
import com.lorlezo.util.DirecteWS;
import com.lorlezo.util.MusicPlayer;
import com.lorlezo.util.SoundPlayer;
import com.lorlezo.util.Util;

import dorrevex.screens.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SplashActivity extends Activity implements DirecteWS.GetServerResponse{
	
	Context myContext;
	
    /**
     * Read in onCreate from the "version" preferences; it defaults to 0, so on a fresh install any
     * remote version of 1 or more counts as newer.
     */
    private int currentVersion = 0;
	/**
	 * Set only by parseRemoteXml; on any failure there it is copied from currentVersion so no
	 * update is offered.
	 */
	private int remoteVersion = 0;
	/**
	 * Holds the soundsUrl element's text, or stays empty when the XML has no such element.
	 */
	private String remoteUrl = "";
	private String remoteXmlUrl ="http://updates.example/android/egdupdate.xml";
	
	private DirecteWS directeWS;
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Defines.flurryKey);
		FlurryAgent.logEvent(Defines.FLURRY_EVENT_START_APPLICATION);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		
		
		//DELETE SOUNDS FOLDER
		File directory = new File(Environment.getExternalStorageDirectory() + "/egd/sounds/egdsounds_v2/");
		// Runs on every launch, before the update check, so the folder is always rebuilt or
		// fetched again later.
		Util.deleteDirectory(directory);

		
		// request type 0: server time sync
		directeWS = new DirecteWS(this, 0);
		directeWS.setOnGetServerResponse(this);
		// Nothing else leaves the splash screen: navigation happens only in onGetServerResponse
		// once the answer arrives.
		directeWS.getSystemTime();
	    
	    MusicPlayer.getInstance().stopMusic();
	    SoundPlayer.getInstance().stopSounds();
	    
	    TrackingHelper.configureAppMeasurement(this);
		
	    setContentView(R.layout.splash);
	    myContext = this;
	    
		// guardem mides reals de pantalla
		Display display = ((android.view.WindowManager) SplashActivity.this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Defines.DEVICE_HEIGHT = display.getHeight();
		Defines.DEVICE_WIDTH = display.getWidth();

		
		// GET VERSION ID
		SharedPreferences settings = SplashActivity.this.getSharedPreferences("version", MODE_PRIVATE);
		// Example: no stored value gives 0, so a remote version of 3 later triggers the download
		// prompt.
		currentVersion = settings.getInt("egdResVersion", 0);

		System.out.println("CURRENT VVVVVV "+currentVersion);
		
	}
	
	
	
	/**
	 * Fetches and parses the remote XML on the calling thread, blocking until it is read. Only
	 * direct children of the root are checked, by case-insensitive name, and a repeated element
	 * overwrites the earlier one. Example: a child version element with text 3 sets remoteVersion
	 * to 3. Any failure lands in the catch, including network errors, non-numeric text and an
	 * empty element, whose null first child makes getNodeValue throw.
	 */
	public void parseRemoteXml(){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	      try {
	         URL url = new URL(remoteXmlUrl);
	         DocumentBuilder db = dbf.newDocumentBuilder();
	         Document doc = db.parse(new InputSource(url.openStream()));

	         Element root = doc.getDocumentElement();

	         NodeList list = root.getChildNodes();

	         for (int i = 0; i < list.getLength(); i++) {
	            Node n = list.item(i);

	            if (n.getNodeName().equalsIgnoreCase("version")) {
	            	remoteVersion  = Integer.parseInt(n.getFirstChild().getNodeValue());
	            } else if (n.getNodeName().equalsIgnoreCase("soundsUrl")) {
	            	remoteUrl = n.getFirstChild().getNodeValue();
	            }    
	         }
	      } catch (Exception ex) {
			ex.printStackTrace();
			// Makes remoteVersion > currentVersion false, so callers skip the update; remoteUrl
			// keeps whatever was read before the failure.
			remoteVersion = currentVersion;
	      }
	}
	
	/**
	 * hayPrograma is only passed through as an extra. If createDataBase throws IOException, the
	 * version check is skipped and MainMenuActivity opens directly.
	 */
	private void goToMainActivity(final boolean hayPrograma){
		try{
			DataBaseHelper myDbHelper = new DataBaseHelper(myContext);
			myDbHelper.createDataBase();
			myDbHelper.close();

			
			parseRemoteXml();
			// Example: stored 2 and remote 3 shows the prompt; remote 2, or a failed parse, goes
			// to the else branch.
			if (remoteVersion > currentVersion) {
	
				//DELETE SOUNDS FOLDER
				File directory = new File(Environment.getExternalStorageDirectory() + "/egd/sounds/egdsounds_v2/");
				Util.deleteDirectory(directory);
				
				// remote version > own version
				// new version available, downloading
				System.out.println("new version available, downloading...");
				// The download URL is handed to Util before DownloadActivity is started from the
				// dialog.
				Util.setURL(remoteUrl);
				
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.downloadMsg))
						.setCancelable(false)
						.setPositiveButton("Si", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
		
										// Accepting passes the remote version on, so
										// DownloadActivity knows which version it is fetching.
										Intent intent = new Intent(SplashActivity.this, DownloadActivity.class);
										intent.putExtra("remoteVersion", remoteVersion);
										intent.putExtra("hayPrograma", hayPrograma);
										startActivity(intent);
										SplashActivity.this.finish();
									}
								})
						.setNegativeButton("No",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
										
										Intent intent = new Intent(SplashActivity.this, MainMenuActivity.class);
										// Declining sends the old version under the
										// "remoteVersion" key, so the menu sees no upgrade.
										intent.putExtra("remoteVersion", currentVersion);
										intent.putExtra("hayPrograma", hayPrograma);
										startActivity(intent);
										SplashActivity.this.finish();
										
									}
								});
				
				AlertDialog alert = builder.create();
				
				// The dialog needs a live window, so it is not shown on an activity that is
				// already finishing.
				if(!isFinishing())
					alert.show();
				
				
			} else {
				//la version es correcta, vamos al mainmenu
				Intent intent = new Intent(this, MainMenuActivity.class);
				intent.putExtra("hayPrograma", hayPrograma);
				startActivity(intent);
				finish();
				
			}
		}catch(IOException ex){
			Intent intent = new Intent(this, MainMenuActivity.class);
			intent.putExtra("hayPrograma", hayPrograma);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onResume(){
	      super.onResume();
	      comScore.onEnterForeground();
	      
	}
	@Override
	protected void onPause(){
	      super.onPause();
	      comScore.onExitForeground();
	      
	}

	
	/**
	 * Together with ACCEPTABLE_DELAY_MS, this caps the sync at five requests; numberOfRequests
	 * counts the answers received.
	 */
	private static final int MAX_REQUESTS = 5;
	private static final int ACCEPTABLE_DELAY_MS = 500;
	private int numberOfRequests = 0;

	@Override
	public void onGetServerResponse(JSONObject response, boolean requestOk, int error, int typeOfRequest) {
		// A non-null response with another request type is ignored, and so is a null response only
		// for the else-if below.
		if(response != null && typeOfRequest == Defines.WS_TYPE_TIMESERVER){
			try {
				numberOfRequests++;
				int timeUsed = response.getInt("timeUsed");
				Log.d("TIMEUSED", String.valueOf(timeUsed));
				// retry the sync while the server answer is too slow
				if(numberOfRequests < MAX_REQUESTS && timeUsed > ACCEPTABLE_DELAY_MS){
					directeWS = new DirecteWS(this, 0);
					directeWS.setOnGetServerResponse(this);
					directeWS.getSystemTime();
				}
				else{
					// The "txt" value of the accepted answer becomes the stored timeShift in
					// USER_DATA.
					Long txt = response.getLong("txt");
					
					SharedPreferences.Editor editor = getSharedPreferences("USER_DATA", MODE_PRIVATE).edit();
					editor.putLong("timeShift", txt);
					editor.commit();
					Log.d("SYNC", txt+"");

					
					SharedPreferences settings = getSharedPreferences("USER_DATA", MODE_PRIVATE);
					// A missing key counts as a first run. The flag is cleared before database
					// creation, so a failure below does not repeat the first-run path.
					if(settings.getBoolean("firstRun", true)){
						
						parseRemoteXml();
						
						//The first run
						SharedPreferences.Editor editor2 = settings.edit();
						editor2.putBoolean("firstRun", false);
						editor2.commit();
						
						DataBaseHelper myDbHelper = new DataBaseHelper(myContext);
						
						try {
							myDbHelper.createDataBase();
							myDbHelper.close();
						} catch (IOException e1) {
							e1.printStackTrace();
							Intent intent = new Intent(this,PreHomeActivity.class);
							intent.putExtra("fromSplash", true);
							// The versions come from the parseRemoteXml call just above; a parse
							// failure makes this false.
							intent.putExtra("newVersion", remoteVersion > currentVersion);
							intent.putExtra("remoteVersion", remoteVersion);
							intent.putExtra("currentVersion", currentVersion);
							intent.putExtra("remoteURL", remoteUrl);
							startActivity(intent);
							finish();
							// Returning here stops the second PreHomeActivity start below from
							// running.
							return;
						}
						
						Intent intent = new Intent(this,PreHomeActivity.class);
						intent.putExtra("fromSplash", true);
						intent.putExtra("newVersion", remoteVersion > currentVersion);
						intent.putExtra("remoteVersion", remoteVersion);
						intent.putExtra("currentVersion", currentVersion);
						intent.putExtra("remoteURL", remoteUrl);
						startActivity(intent);
						finish();
						
					}else{
						goToMainActivity(true);
					}
					
				}
			} catch (JSONException e) {
				// A missing "timeUsed" or "txt" only logs; no navigation follows, so the splash
				// stays on screen.
				e.printStackTrace();
			}
		}
		else if(response == null){
			// With no response at all, timeShift is left unchanged and hayPrograma is false.
			goToMainActivity(false);
		}
		
		
	}

}
