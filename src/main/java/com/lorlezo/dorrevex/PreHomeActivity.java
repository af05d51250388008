/*
 * Shows an announcement screen and, when the launching intent flags a new version, offers to
 * download it. onCreate reads the URL, version and flag extras first, because the close button and
 * checkNewContent both depend on them. If the user accepts, the screen hands off to
 * DownloadActivity. The close button opens the main menu only when the screen came from the
 * splash; otherwise it simply finishes. onResume and onPause switch analytics lifecycle collection
 * on and off.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.lorlezo.util.Util;

import dorrevex.screens.R;

import java.io.File;

public class PreHomeActivity extends Activity {

	private int currentVersion, remoteVersion;
	private String remoteUrl;
	private TextView anunci;
	private TextView title;
	private Typeface lightType, mediumType, regularType, boldType;
	private boolean downloadAvailable = false;
	private ImageButton close;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_home);

        // Setting the context here in onCreate puts it in place before onResume, which always runs
        // after onCreate, calls collectLifecycleData.
        Config.setContext(getApplicationContext());
        
        // Four typefaces are loaded from assets, but this method applies only the bold one to the
        // title and the light one to the announcement.
        lightType = Typeface.createFromAsset(getAssets(),"fonts/"+"DINLight.otf");
		mediumType = Typeface.createFromAsset(getAssets(),"fonts/"+"DINMedium.otf");
		regularType = Typeface.createFromAsset(getAssets(),"fonts/"+"DINNextLTPro-Regular.otf");
		boldType = Typeface.createFromAsset(getAssets(),"fonts/"+"DINBold.otf");
        
        title = (TextView)findViewById(R.id.txtTitle);
        title.setTypeface(boldType);
        
        anunci = (TextView)findViewById(R.id.txtPreHome);
        anunci.setTypeface(lightType);
        
        remoteUrl = getIntent().getStringExtra("remoteURL");
        // Missing extras fall back to 3 for the remote version and 0 for the current one.
        remoteVersion = getIntent().getIntExtra("remoteVersion", 3);
        currentVersion = getIntent().getIntExtra("currentVersion", 0);
        
		// Only this flag decides whether the download prompt appears; an absent extra reads as
		// false, so there is no prompt.
		downloadAvailable = getIntent().getBooleanExtra("newVersion", false);

		close = (ImageButton) findViewById(R.id.imgBtnClose); 
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is read from the launching intent at click time. From the splash, the
				// main menu is started before finishing so the user lands there; otherwise
				// finishing returns to whatever activity started this one.
				boolean fromSplash = getIntent().getBooleanExtra("fromSplash", false);
				if(fromSplash){
					Intent i = new Intent(PreHomeActivity.this, MainMenuActivity.class);
					startActivity(i);
					finish();
				}else{
					finish();
				}

			}
		});
		
		if(downloadAvailable){
			checkNewContent();
		}
		
    }
    
	
	private void checkNewContent() {

		// The sounds folder under external storage is deleted before the dialog is shown, so it is
		// removed whichever answer the user gives.
		File gameDirectory = new File(Environment.getExternalStorageDirectory() + "/egd/sounds/egdsounds_v2/");

		Util.deleteDirectory(gameDirectory);

		System.out.println("new version available, downloading...");

		// The URL is stored in Util before any choice is made; the download screen receives only
		// remoteVersion as an extra.
		Util.setURL(remoteUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so the back key cannot dismiss it; only the two buttons
		// close it.
		builder.setMessage(getString(R.string.downloadMsg))
				.setCancelable(false)
				.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Accepting forwards remoteVersion to the download screen and finishes
						// this one, so back does not return here.
						Intent i = new Intent(PreHomeActivity.this, DownloadActivity.class);
						i.putExtra("remoteVersion", remoteVersion); 
						startActivity(i);
						finish();

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Declining only closes the dialog and leaves the user on this
								// screen with its close button.
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Foreground and lifecycle tracking started here are stopped in onPause, so the two calls
		// stay paired.
		comScore.onEnterForeground();
		Config.collectLifecycleData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
		Config.pauseCollectingLifecycleData();
	}    

}
