/*
 * Shows the score table for one of two games, and after a game first asks for a name so the score
 * can be saved. onCreate calls onNewIntent to load the game flags, the from-menu flag and the
 * score. It then opens the database, wires the buttons and picks either the name dialog or the
 * table. A saved score's row id is kept in insertedScore so that showRankings paints that row red.
 * Music follows the paused and focused state, and screenButtonClicked lets one navigation skip
 * pausing the music.
 */
package com.lorlezo.dorrevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.lorlezo.dataModel.DataBaseHelper;
import com.lorlezo.dataModel.DictatShared;
import com.lorlezo.dataModel.FraseShared;
import com.lorlezo.dataModel.RankingInfo;
import com.lorlezo.util.ApplicationMonitor;
import com.lorlezo.util.FraseDefestaCounter;
import com.lorlezo.util.MusicPlayer;

import dorrevex.screens.R;

import java.util.ArrayList;

public class RankingActivity extends Activity {

	/**
	 * These are the child indexes of the four cells in each ranking TableRow, read by
	 * showRankings.
	 */
	private static final int RANKING_POSITION = 0;
	private static final int RANKING_NAME = 1;
	private static final int RANKING_SCORE = 2;
	private static final int RANKING_POINTS = 3;

	DataBaseHelper myDB;
	ArrayList<RankingInfo> rankings;
	private boolean fraseDefesta;
	private boolean granDictat;
	private int userScore = 0;
	/**
	 * -1 means no score was saved on this visit. After a save it holds the id returned by the
	 * insert, which is compared with each RankingInfo.getUserId.
	 */
	private int insertedScore = -1;
	private boolean paused;
	private boolean focused;
	/**
	 * Set by buttons that leave this screen, so the focus loss that follows does not pause the
	 * music. resolveMusicState clears it after one use.
	 */
	private boolean screenButtonClicked;
	private boolean comeFromMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking);
		// onNewIntent is called by hand here so that the flags and the score are in their fields
		// before the buttons and the dialog-or-table choice below read them.
		onNewIntent(getIntent());
		myDB = new DataBaseHelper(this);
		ImageButton buttonShare = (ImageButton) findViewById(R.id.button_share);
		ImageButton buttonPlayAgain = (ImageButton) findViewById(R.id.button_play_again);
		ImageButton buttonBack = (ImageButton) findViewById(R.id.button_back);

		/* share: go to the game over screen */
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before navigating so that the music keeps playing into the
				// game-over screen.
				screenButtonClicked = true;
				if (fraseDefesta) {

					Intent i = new Intent(RankingActivity.this, FraseDefestaGameOverActivity.class);
					startActivity(i);
					finish();

				}
				if (granDictat) {
					Intent i = new Intent(RankingActivity.this, GranDictatGameOverActivity.class);
					startActivity(i);
					finish();
				}
			}
		});

		/* play again */
		buttonPlayAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fraseDefesta) {
					// The running countdown is cancelled before La Frase Desfeta starts again.
					FraseDefestaCounter.cancelCountdown(true);
					Intent i = new Intent(RankingActivity.this, FraseDefestaSeparatorActivity.class);
					startActivity(i);
					finish();
				}
				if (granDictat) {
					Intent i = new Intent(RankingActivity.this, GranDictatLevelSeparatorActivity.class);
					// El Gran Dictat always restarts at level one.
					i.putExtra(Defines.LEVEL_INFO_INTENT_EXTRA, Defines.LEVEL_ONE);
					startActivity(i);
					finish();
				}
			}
		});

		/* back button */
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The dialog appears only for a positive score not yet saved for that game. For example,
		// score 120 with hasSetRecord false shows the dialog; after saving, the flag is true, so
		// returning shows the table directly. Menu visits leave userScore at 0 and always go to
		// the table.
		if (fraseDefesta && userScore > 0 && !FraseShared.getInstance().isHasSetRecord()) {
			showAddDialog();
		} else if (granDictat && userScore > 0 && !DictatShared.getInstance().isHasSetRecord()) {
			showAddDialog();
		} else {
			showRankings();
		}

		// Hide buttons if user comes from the main menu
		if (comeFromMenu) {
			// INVISIBLE rather than GONE keeps the buttons' space in the layout.
			buttonShare.setVisibility(View.INVISIBLE);
			buttonPlayAgain.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus is stored so that resolveMusicState can combine it with the paused flag set by
		// onPause and onResume.
		focused = hasFocus;
		resolveMusicState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		comScore.onEnterForeground();
		// Clearing the flag on resume keeps a click from an earlier departure from suppressing a
		// later pause.
		screenButtonClicked = false;
		paused = false;
		ApplicationMonitor.getInstance().resumeAfterBackground();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		screenButtonClicked = true;
		// The shared Frase data is reset and the main menu opened whichever game the table showed.
		FraseShared.getInstance().initSharedData();
		Intent i = new Intent(this, MainMenuActivity.class);
		startActivity(i);
		finish();
	}

	private void resolveMusicState() {
		// Music plays only while the screen is both resumed and focused: it starts the track if it
		// is not playing, otherwise resumes it. In any other state it pauses unless a screen
		// button caused the change, and the flag is cleared either way, so only one change is
		// skipped.
		if (!paused && focused) {
			if (!MusicPlayer.getInstance().isPlaying(R.raw.game_music)) {
				MusicPlayer.getInstance().playMusic(R.raw.game_music, getApplicationContext());
			} else {
				MusicPlayer.getInstance().resumeMusic(R.raw.game_music);
			}
		} else {
			if (!screenButtonClicked) {
				MusicPlayer.getInstance().pauseMusic();
			}
			screenButtonClicked = false;
		}
	}

	private void showRankings() {
		// Rows are reached by incrementing the id of row 0, so the table row ids must be
		// consecutive and at least as many as the returned rankings.
		int rowId = R.id.ranking_table_row_0;
		if (fraseDefesta) {
			rankings = myDB.getFraseDefestaRanking();
		}
		if (granDictat) {
			rankings = myDB.getGranDictatRanking();
		}
		for (int i = 0; i < rankings.size(); i++) {
			final TableRow tr = (TableRow) findViewById(rowId++);
			final TextView tv0 = (TextView) tr.getChildAt(RANKING_POSITION);
			final TextView tv1 = (TextView) tr.getChildAt(RANKING_NAME);
			final TextView tv2 = (TextView) tr.getChildAt(RANKING_SCORE);
			final TextView tv3 = (TextView) tr.getChildAt(RANKING_POINTS);
			// All four cells of the row whose id matches the saved score turn red. Positions are
			// 1-based, so index 0 shows "1".
			if (insertedScore == rankings.get(i).getUserId()) {
				tv0.setTextColor(Color.RED);
			}
			tv0.setText(String.valueOf(i + 1));
			if (insertedScore == rankings.get(i).getUserId()) {
				tv1.setTextColor(Color.RED);
			}
			tv1.setText(rankings.get(i).getUserName());
			if (insertedScore == rankings.get(i).getUserId()) {
				tv2.setTextColor(Color.RED);
			}
			tv2.setText(String.valueOf(rankings.get(i).getUserScore()));
			if (insertedScore == rankings.get(i).getUserId()) {
				tv3.setTextColor(Color.RED);
			}
			tv3.setText("pts"); // TODO: add string
		}
	}

	private void showAddDialog() {
		final Dialog loginDialog = new Dialog(this);
		WindowManager.LayoutParams params = loginDialog.getWindow().getAttributes();
		// A negative y offset moves the dialog up from its default position.
		params.y = -100;
		loginDialog.getWindow().setAttributes(params);
		loginDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		loginDialog.setTitle("Escriu el teu nom");
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.ranking_dialog, null);
		loginDialog.setContentView(dialogView);
		loginDialog.show();
		Button addButton = (Button) dialogView.findViewById(R.id.add_button);
		final EditText userName = (EditText) dialogView.findViewById(R.id.userName);
		// The field is prefilled with the last name entered, kept in the static
		// Defines.RANKING_LAST_USER across visits.
		userName.setText(Defines.RANKING_LAST_USER);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Defines.RANKING_LAST_USER = userName.getText().toString();
				if (fraseDefesta) {
					// The insert returns a long that is cast to int and kept for highlighting.
					// hasSetRecord stops the dialog from reappearing for the same result.
					insertedScore = (int) myDB.insertNewScoreFraseDefesta(Defines.RANKING_LAST_USER, userScore);
					FraseShared.getInstance().setHasSetRecord(true);
				}
				if (granDictat) {
					insertedScore = (int) myDB.insertNewScoreGranDictat(Defines.RANKING_LAST_USER, userScore);
					DictatShared.getInstance().setHasSetRecord(true);
				}
				// The dialog is dismissed before the table is filled so the highlighted row is
				// visible at once.
				loginDialog.dismiss();
				showRankings();
			}
		});
		// Closed without a name, the table shows with nothing added.
		loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				showRankings();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Extras are read from getIntent(). getBoolean gives false for absent keys, and the score
		// is read only when not coming from the menu, so it stays 0 for menu visits.
		Bundle b = getIntent().getExtras();
		comeFromMenu = b.getBoolean(Defines.RANKING_COME_FROM_MENU);
		fraseDefesta = b.getBoolean(Defines.RANKING_FRASE_DEFESTA);
		granDictat = b.getBoolean(Defines.RANKING_GRAN_DICTAT);
		if (!comeFromMenu) {
			userScore = b.getInt(Defines.RANKING_SCORE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
