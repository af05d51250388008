/*
 * Hosts the running phrase game as five tabs, each an instance of FraseDefestaActivity, and
 * switches between them on messages from game code. The handler is registered in FraseShared at
 * the end of onCreate. Each message selects a tab and may flag game over, which stops the
 * countdown and opens the game-over screen with the shared score. The shared countdown is paused
 * when the activity pauses or the window loses focus, and resumed when focus returns.
 */
package com.lorlezo.dorrevex;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TabHost;

import com.flurry.android.FlurryAgent;
import com.lorlezo.dataModel.FraseShared;
import com.lorlezo.util.FraseDefestaCounter;

import dorrevex.screens.R;

public class FraseDefestaTabActivity extends TabActivity {

	TabHost tabHost;

	/**
	 * The handler is created during construction on the main thread, so handleMessage runs on the
	 * UI thread, where the tab host may be changed.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A missing key reads as 0 or false from the Bundle, so a message without a tab index
			// selects the first tab. The tab is switched even when the message also ends the game.
			tabHost.setCurrentTab(msg.getData().getInt(Defines.FRASE_CURRENT_FRASE_HANDLER_MESSAGE));
			Boolean res = msg.getData().getBoolean(Defines.FRASE_DEFESTA_GAME_OVER_HANDLER_MESSAGE);
			if (res) {
				FlurryAgent.logEvent(Defines.FLURRY_EVENT_FINISH_FRASE_DESFETA);
				Intent i = new Intent(FraseDefestaTabActivity.this,
						FraseDefestaGameOverActivity.class);
				i.putExtra(Defines.SCORE_INFO_INTENT_EXTRA, FraseShared.getInstance().getIntSharedScore());
				// The countdown is cancelled before the game-over screen starts, so timing stops
				// once the game ends.
				FraseDefestaCounter.cancelCountdown(true);
				startActivity(i);
				finish();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab);
		tabHost = getTabHost();

		// TAB1
		TabHost.TabSpec spec1 = tabHost.newTabSpec("Tab 1");
		// Every tab has the same indicator and activity class and differs only by its tag. The
		// handler selects tabs by index, 0 to 4.
		spec1.setIndicator("Tab 1", getResources().getDrawable(R.drawable.button_share_facebook));
		Intent in1 = new Intent(this, FraseDefestaActivity.class);
		spec1.setContent(in1);
		tabHost.addTab(spec1);

		// TAB2
		TabHost.TabSpec spec2 = tabHost.newTabSpec("Tab 2");
		spec2.setIndicator("Tab 2", getResources().getDrawable(R.drawable.button_share_facebook));
		Intent in2 = new Intent(this, FraseDefestaActivity.class);
		spec2.setContent(in2);
		tabHost.addTab(spec2);

		// TAB3
		TabHost.TabSpec spec3 = tabHost.newTabSpec("Tab 3");
		spec3.setIndicator("Tab 3", getResources().getDrawable(R.drawable.button_share_facebook));
		Intent in3 = new Intent(this, FraseDefestaActivity.class);
		spec3.setContent(in3);
		tabHost.addTab(spec3);

		// TAB4
		TabHost.TabSpec spec4 = tabHost.newTabSpec("Tab 4");
		spec4.setIndicator("Tab 4", getResources().getDrawable(R.drawable.button_share_facebook));
		Intent in4 = new Intent(this, FraseDefestaActivity.class);
		spec4.setContent(in4);
		tabHost.addTab(spec4);

		// TAB5
		TabHost.TabSpec spec5 = tabHost.newTabSpec("Tab 5");
		spec5.setIndicator("Tab 5", getResources().getDrawable(R.drawable.button_share_facebook));
		Intent in5 = new Intent(this, FraseDefestaActivity.class);
		spec5.setContent(in5);
		tabHost.addTab(spec5);

		tabHost.setCurrentTab(0);
		// Registered after all five tabs exist, so any index from 0 to 4 can be selected.
		FraseShared.getInstance().setHandler(handler);
	}

	/**
	 * Back ends the game screen and opens the game menu.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = new Intent(this, GameMenuActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseTimers();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Focus changes, such as dialogs or the notification shade, stop and restart the countdown
		// even while the activity stays resumed.
		if (hasFocus) {
			resumeTimers();
		} else {
			pauseTimers();
		}
	}

	private void pauseTimers() {
		FraseDefestaCounter.pauseCount();
	}

	private void resumeTimers() {
		FraseDefestaCounter.resumeCount();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
