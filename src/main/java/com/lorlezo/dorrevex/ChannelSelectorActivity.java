/*
 * Lets the user choose between the HD and SD signal before the live game and passes the matching
 * delay on. The choice is read from and saved to the USER_DATA preferences under sdChecked. Both
 * the start-up code and the radio-group listener map it to a pair of backgrounds and to delay: 4.5
 * seconds for HD and 0 for SD. When the continue button is tapped, the program from the PROGRAMA
 * extra goes to GranDictatDirecteActivity together with delay, and this screen finishes.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorlezo.util.DirecteWS;
import com.lorlezo.util.MusicPlayer;
import com.lorlezo.util.Programa;
import com.lorlezo.util.Util;

import dorrevex.screens.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSelectorActivity extends Activity implements DirecteWS.GetServerResponse{
	private TextView quinCanal;
	private RadioButton radioHD, radioSD;
	private RadioGroup selectorSenyal;
	private ImageButton info;
	private Typeface boldType, mediumType, lightType;
	private ImageButton continuar;
	/**
	 * Extra seconds sent as the "delay" extra to the game screen. It is 0 for SD and
	 * DELAY_CONSTANT for HD.
	 */
	private float delay = 0;
	private static final float DELAY_CONSTANT = 4.5f;
	private Programa programa;
	/**
	 * Set by onGetServerResponse: true only when a next-program reply was parsed into programa,
	 * false when data was null or parsing threw.
	 */
	private boolean getProgram = false;
	private DirecteWS directeWS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_selector);

		quinCanal = (TextView) findViewById(R.id.txtQuinCanal);
		quinCanal.setTypeface(lightType);

		selectorSenyal = (RadioGroup) findViewById(R.id.selectorSenyal);
		info = (ImageButton) findViewById(R.id.imgInfoCounter);

		radioHD = (RadioButton) findViewById(R.id.radioButtonHD);
		radioSD = (RadioButton) findViewById(R.id.radioButtonSD);

		// The default of true means that on first use, before anything is saved, SD is selected.
		SharedPreferences settings = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
		boolean sdChecked = settings.getBoolean("sdChecked", true);

		radioSD.setChecked(sdChecked);
		radioHD.setChecked(!sdChecked);
		
		// The two setChecked calls leave exactly one button checked, so one of these branches
		// always runs and sets delay.
		if (radioHD.isChecked() && !radioSD.isChecked()){
			radioHD.setBackgroundResource(R.drawable.mosca_tv3_hd_active);
			radioSD.setBackgroundResource(R.drawable.mosca_tv3_sd_inctive);
			delay = DELAY_CONSTANT;
		} else if (!radioHD.isChecked() && radioSD.isChecked()){
			radioHD.setBackgroundResource(R.drawable.mosca_tv3_hd_inctive);
			radioSD.setBackgroundResource(R.drawable.mosca_tv3_sd_active);
			delay = 0;
		}
		
		// May be null if the caller sent no program. It is then forwarded as null by the continue
		// button.
		programa = getIntent().getParcelableExtra("PROGRAMA");

		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChannelSelectorActivity.this, InfoActivity.class);
				intent.putExtra(Defines.GAME_INFO_INTENT_EXTRA, Defines.GRAN_DICTAT_LIVE_GAME_INFO);
				startActivity(intent);
			}
		});		
		
		
		// Runs on every user change. It repeats the start-up mapping and saves the new choice, so
		// the next screen that reads sdChecked starts with the same signal.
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
				// commit writes synchronously, so the value is stored before the user can press
				// continue.
				editor.commit();
			}
		});
		
		
		continuar = (ImageButton) findViewById(R.id.btnContinuaChannel);
		
		continuar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
					// delay is read when the button is tapped, so it reflects the last radio
					// change.
					Intent intent = new Intent(ChannelSelectorActivity.this, GranDictatDirecteActivity.class);
					
				
				    intent.putExtra("delay", delay);
					Bundle b = new Bundle();
					b.putParcelable("PROGRAMA", programa);
					intent.putExtras(b);
					
					startActivity(intent);
					// Finishing removes this selector from the back stack, so going back from the
					// game does not return here.
					finish();					
				
			}
		});
		
		MusicPlayer.getInstance().pauseMusic();
		MusicPlayer.getInstance().setMenuMusicEnabled(true);
	}

	@Override
	public void onGetServerResponse(JSONObject data, boolean isOk, int errorCode, int typeRequest) {
		// For a next-program reply, programa is replaced only if Util.getPrograma succeeds. A null
		// data clears getProgram without touching programa.
		if (data != null) {
			switch (typeRequest) {
			case Defines.WS_TYPE_NEXT_PROGRAM:
				getProgram = true;
				try {
					programa = Util.getPrograma(this, data.getString("content"));
				} catch (IOException e) {
					getProgram = false;
					e.printStackTrace();
				} catch (JSONException e) {
					getProgram = false;
					e.printStackTrace();
				}
				break;
			}
		} else {
			getProgram = false;
		}
	}
	
}
