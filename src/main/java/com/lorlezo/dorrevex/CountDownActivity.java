/*
 * Shows a live hours:minutes:seconds countdown to fifteen seconds before a program's first word,
 * then opens GranDictatDirecteActivity. The target comes from the PROGRAMA extra and is refreshed
 * from the server. ReSync asks DirecteWS for the next program every ten seconds, and
 * onGetServerResponse recomputes startTime and schedules the once-a-second UpdateTime task.
 * UpdateTime runs setNewTimer on the UI thread; it compares startTime with the shifted device
 * clock and launches the game once the difference goes negative. The timerCancelled and
 * gameLaunched flags, shared by the callback, the ticks and onDestroy, keep work off cancelled
 * timers and start the game only once.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.lorlezo.util.DirecteWS;
import com.lorlezo.util.MusicPlayer;
import com.lorlezo.util.Programa;
import com.lorlezo.util.TimeUtils;
import com.lorlezo.util.Util;

import dorrevex.screens.R;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CountDownActivity extends Activity implements DirecteWS.GetServerResponse{
	private DirecteWS directeWS;
	private TextView hores, minuts, segons, dosPunts1, dosPunts2;
	private Timer timer, resyncTimer;
	private TextView quinCanal;
	private RadioButton radioHD, radioSD;
	private RadioGroup selectorSenyal;
	private ImageButton info;
	private long timeShift;
	private Typeface boldType, mediumType, lightType;
	private Programa programa;
	private TextView anunci;
	/**
	 * Both values are whole seconds since the epoch, because they come from integer divisions by
	 * 1000.
	 */
	private double startTime, currentTime;
	private TimeUtils timeUtils;
	private long difference;
	private final int timeMargin = 2;
	private boolean timerCancelled = false;
	private boolean gameLaunched = false;
	private ImageButton modificarDades;
	private static final float DELAY_CONSTANT = 4.5f;
	/**
	 * Seconds added to the start time and sent to the game: 0 for SD, 4.5 for HD.
	 */
	private float delay = 0;
	/**
	 * Stays true until the first server reply whose st is not -3 replaces timer.
	 */
	private boolean firstTimer = true;
	
	/**
	 * Period of ReSync: 10 seconds, so 10000 ms.
	 */
	private static final int RESYNC_TIME_SECS = 10;
	private static final float TIME_MARGIN_FOR_LAUNCHING_SELECTOR_SECS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_count_down);
		Config.setContext(getApplicationContext());
		// Fer que la pantalla no es bloquege mai
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Crear l'objecte per comunicar-se amb el servidor pel comptador enrere
		// directament
		directeWS = new DirecteWS(this, 3);
		// Makes replies to getNextProgram, issued by ReSync, arrive in onGetServerResponse.
		directeWS.setOnGetServerResponse(this);

		hores = (TextView) findViewById(R.id.txtHores);
		dosPunts1 = (TextView) findViewById(R.id.textView3);
		minuts = (TextView) findViewById(R.id.txtMinuts);
		dosPunts2 = (TextView) findViewById(R.id.textView5);
		segons = (TextView) findViewById(R.id.txtSegons);
		anunci = (TextView) findViewById(R.id.textView);
		modificarDades = (ImageButton) findViewById(R.id.btnModificarDades);
		info = (ImageButton) findViewById(R.id.imgInfoCounter);

		quinCanal = (TextView) findViewById(R.id.txtQuinCanal);
		quinCanal.setTypeface(lightType);

		selectorSenyal = (RadioGroup) findViewById(R.id.selectorSenyal);
		radioHD = (RadioButton) findViewById(R.id.radioButtonHD);
		radioSD = (RadioButton) findViewById(R.id.radioButtonSD);

		SharedPreferences settings = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
		// Defaults to SD when nothing has been saved yet.
		boolean sdChecked = settings.getBoolean("sdChecked", true);

		radioSD.setChecked(sdChecked);
		radioHD.setChecked(!sdChecked);
		
		if (radioHD.isChecked() && !radioSD.isChecked()){
			radioHD.setBackgroundResource(R.drawable.mosca_tv3_hd_active);
			radioSD.setBackgroundResource(R.drawable.mosca_tv3_sd_inctive);
			delay = DELAY_CONSTANT;
		} else if (!radioHD.isChecked() && radioSD.isChecked()){
			radioHD.setBackgroundResource(R.drawable.mosca_tv3_hd_inctive);
			radioSD.setBackgroundResource(R.drawable.mosca_tv3_sd_active);
			delay = 0;
		}

		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CountDownActivity.this, InfoActivity.class);
				intent.putExtra(Defines.GAME_INFO_INTENT_EXTRA, Defines.GRAN_DICTAT_LIVE_GAME_INFO);
				startActivity(intent);
			}
		});
		
		
		// Updates delay and saves the choice. startTime is only recomputed on the next server
		// reply, so an HD/SD change shifts the countdown from then on.
		selectorSenyal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean sdChecked = true;
				if (radioHD.isChecked() && !radioSD.isChecked()){
					sdChecked = false;
					radioHD.setBackgroundResource(R.drawable.mosca_tv3_hd_active);
					radioSD.setBackgroundResource(R.drawable.mosca_tv3_sd_inctive);
					delay = DELAY_CONSTANT;
				} else if (!radioHD.isChecked() && radioSD.isChecked()){
					sdChecked = true;
					radioHD.setBackgroundResource(R.drawable.mosca_tv3_hd_inctive);
					radioSD.setBackgroundResource(R.drawable.mosca_tv3_sd_active);
					delay = 0;					
				}
				SharedPreferences settings = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("sdChecked", sdChecked);
				editor.commit();
			}
		});
		// Carregar els fonts externs
		boldType = Typeface.createFromAsset(getAssets(), "fonts/DINBold.otf");
		mediumType = Typeface.createFromAsset(getAssets(), "fonts/DINMedium.otf");
		lightType = Typeface.createFromAsset(getAssets(), "fonts/DINLight.otf");

		// Afegir aquestes fonts
		hores.setTypeface(lightType);
		dosPunts1.setTypeface(lightType);
		minuts.setTypeface(lightType);
		dosPunts2.setTypeface(lightType);
		segons.setTypeface(lightType);
		quinCanal.setTypeface(lightType);
		anunci.setTypeface(mediumType);

		// Offset in milliseconds subtracted from the device clock in setNewTimer, so the countdown
		// runs on the corrected clock. With the default of 0 the plain device time is used.
		timeShift = settings.getLong("timeShift", 0);

		// Opens the registration screen with the current program and closes the countdown, so its
		// timers are cancelled in onDestroy.
		modificarDades.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CountDownActivity.this, RegisterActivity.class);
				Bundle b = new Bundle();
				b.putParcelable("PROGRAMA", programa);
				intent.putExtras(b);
				startActivity(intent);
				finish();
			}
		});

		MusicPlayer.getInstance().pauseMusic();
		MusicPlayer.getInstance().setMenuMusicEnabled(true);
		timer = new Timer();
		
		programa = getIntent().getParcelableExtra("PROGRAMA");

		if (programa != null) {
			// For example, startDate 1000000000000 ms, HD delay 4500 ms and a first word 60000 ms
			// in give (1000000000000 + 4500 + 60000 - 15000) / 1000 = 1000000049 s, with the
			// remainder dropped. The program must hold at least one word.
			long delay_millis = (int) (delay * 1000);
			// El compte enrere acaba 15 s abans de la primera paraula
			startTime = (programa.getStartDate() + delay_millis + programa.getWords().get(0).getTimeSpanIn() - 15000L) / 1000;
			if (!timerCancelled){
				timer.schedule(new UpdateTime(), 0, 1000);
			}
		}
		resyncTimer = new Timer();
		// ReSync is put on timer and starts at once, so the first server request goes out as soon
		// as the screen is created, and cancelling timer also stops it.
		timer.scheduleAtFixedRate(new ReSync(), 0, RESYNC_TIME_SECS * 1000);

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the comScore and Adobe lifecycle tracking that onResume starts.
		comScore.onExitForeground();
		Config.pauseCollectingLifecycleData();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		comScore.onEnterForeground();

		
		//Adobe
		Config.collectLifecycleData();
		
		// Context data sent with the "Compte enrere" screen view on every resume.
		HashMap<String, Object> contextData = new HashMap<String, Object>();
		contextData.put("nomApp", "El Gran Dictat");
		contextData.put("seccioPrincipal", "TV3");
		contextData.put("seccioApp", "Juga en directe");
		contextData.put("subseccioApp", "No informat");
		contextData.put("nomPantalla", "Compte enrere");
		contextData.put("contingutMultimedia", "Sense multimèdia");
		Analytics.trackState("Compte enrere", contextData);
		
	}

	/**
	 * TimerTask runs on the Timer's background thread, so the views are updated through
	 * runOnUiThread.
	 */
	class UpdateTime extends TimerTask {
		public void run() {
			CountDownActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setNewTimer();
				}
			});
		}
	}
	
	/**
	 * Fires every RESYNC_TIME_SECS. The request is sent from the UI thread.
	 */
	class ReSync extends TimerTask {
		public void run() {
			CountDownActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("TIMER","Resync...");
					directeWS.getNextProgram();
					
				}
			});
		}
	}

	@Override
	public void onGetServerResponse(JSONObject data, boolean isOk, int errorCode, int typeRequest) {
		// A null data, or any other request type, leaves the program and countdown unchanged.
		if (data != null) {
			switch (typeRequest) {
			case Defines.WS_TYPE_NEXT_PROGRAM:
				try {
					// A missing "st" throws JSONException, which is caught below with no change. A
					// reply with st of -3 is ignored.
					int st = data.getInt("st");
					if (st != -3){
						// The first valid response replaces timer, which drops the UpdateTime and
						// ReSync tasks scheduled in onCreate. ReSync is then restarted on the new
						// timer, unless the timers were cancelled already.
						if (firstTimer && !timerCancelled){
							firstTimer = false;
							timer.cancel();
							timer = new Timer();
							timer.scheduleAtFixedRate(new ReSync(), 0, RESYNC_TIME_SECS * 1000);
						}
						// If parsing throws, programa and startTime keep their previous values.
						Programa newP = Util.getPrograma(this, data.getString("content"));
						programa = newP;
						// Same formula as in onCreate. (int)(4.5f * 1000) is 4500, so both give
						// the same HD delay.
						startTime = (programa.getStartDate() + (int) (delay * 1000) + programa.getWords().get(0).getTimeSpanIn() - 15000L) / 1000;
						// Scheduling on a cancelled Timer throws IllegalStateException, so nothing
						// is added once setNewTimer or onDestroy has cancelled it.
						if (!timerCancelled){
							timer.schedule(new UpdateTime(), 0, 1000);
						}
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}
		}
	}

	/**
	 * Recomputes the remaining time from the clock on each call, so the display does not drift if
	 * a tick runs late.
	 */
	private void setNewTimer() {
		currentTime = (System.currentTimeMillis() - timeShift) / 1000;
		
		timeUtils = new TimeUtils(currentTime, startTime);
		// Remaining seconds to the target. Both operands are truncated to long first.
		difference = (long) startTime - (long) currentTime;
		Date date = new Date();
		date.setTime(difference * 1000);

		// Example: difference 3725 gives hores 1, resto 125, minuts 2, segons 5, shown as
		// 01:02:05.
		int hores = (int) (difference / 3600);
		int resto = (int) difference % 3600;
		int minuts = (int) (resto / 60);
		int segons = (int) (resto % 60);
		// Negative differences give negative remainders, for example -5 gives segons -5. Minutes
		// and seconds are therefore clamped to 0 so they never show a minus sign.
		if (minuts < 0) {
			minuts = 0;
		}
		if (segons < 0) {
			segons = 0;
		}
		this.hores.setText("" + (hores < 10 ? "0" + hores : hores));
		this.minuts.setText("" + (minuts < 10 ? "0" + minuts : minuts));
		this.segons.setText("" + (segons < 10 ? "0" + segons : segons));
		// A difference of 0 still shows 00:00:00. The launch happens on the following tick, at -1.
		if (difference < 0) {
			Intent intent = new Intent(CountDownActivity.this, GranDictatDirecteActivity.class);
			intent.putExtra("delay", delay);
			Bundle b = new Bundle();
			b.putParcelable("PROGRAMA", this.programa);
			intent.putExtras(b);
			// Stops both timers before launching, so the callback sees timerCancelled and does not
			// reschedule.
			resyncTimer.cancel();
			timer.cancel();
			timerCancelled = true;
			// Ticks already queued on the UI thread can still reach this point after cancelling,
			// so the flag starts the game and finishes only once.
			if (!gameLaunched){
				startActivity(intent);
				finish();
				gameLaunched = true;
			}
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels timer only if setNewTimer has not done so already, and sets the flag so late
		// server replies do not schedule onto it.
		if (timer != null && !timerCancelled){
			timer.cancel();
			timerCancelled = true;
		}
		if (resyncTimer != null){
			resyncTimer.cancel();
		}
		// Also called during destruction. Finishing an activity that is already finishing has no
		// further effect.
		finish();
	}

}
