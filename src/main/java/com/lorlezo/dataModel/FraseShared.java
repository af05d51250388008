/*
 * Process-wide game session state shared by the screens: score, bonus multiplier, remaining time,
 * the frase list with its answered flags, the current frase index, a SoundPool of short effects
 * and a looping tic-tac MediaPlayer. getInstance returns the single instance. initSharedData must
 * run before the list and navigation methods because the lists start null, and setSoundContext
 * must run before any play call. setHandler must come before navigation, which reports the new
 * current index or game over as Bundle messages on that Handler. The paused flag is static and is
 * set by the tic-tac pause, resume and play methods.
 */
package com.lorlezo.dataModel;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorlezo.dorrevex.Defines;
import com.lorlezo.util.Util;

import dorrevex.screens.R;

import java.util.ArrayList;

public class FraseShared {
	/**
	 * Static, so it is shared by all callers and is not touched by initSharedData.
	 */
	private static boolean paused;
	private static FraseShared instance = null;
	private MediaPlayer ticTacPlayer;
	private boolean hasDrawnPlaceholder = false;
	private boolean hasSetRecord;
	private int currentFrase = 0;
	private ArrayList<Frase> frasesArray;
	private ArrayList<Frase> answeredfrasesArray;
	/**
	 * One flag per frase slot, filled with five false entries by initSharedData and indexed by
	 * currentFrase.
	 */
	private ArrayList<Boolean> answeredFrases;
	private int sharedScore;
	private int correctFrases = 0;
	private int bonus = 0;
	private int bonusMultiplier = 0;
	private int sharedCounter;
	private int soundWrongId;
	private int soundCorrectId;
	private int soundGongId;
	private int soundGrabId;
	private int soundCorrectFraseId;
	private int soundResetCounterId;
	/**
	 * Stream id returned by the last playResetCounterSound, needed to stop that loop.
	 */
	private int soundResetCounterStreamId;
	private SoundPool soundsPool;
	private Handler sharedHandler;

	/**
	 * Remaining time as last set by setTimeLeft, split into whole minutes and leftover seconds.
	 */
	long millis, min, secs;

	private FraseShared() {
	}

	public boolean isHasSetRecord() {
		return hasSetRecord;
	}

	public void setHasSetRecord(boolean hasSetRecord) {
		this.hasSetRecord = hasSetRecord;
	}

	public String getBonusMultiplier() {
		// Returns the points the current multiplier is worth as text, that is the multiplier times
		// FRASES_CORRECT_BONUS_SCORE.
		return String.valueOf(bonusMultiplier * Defines.FRASES_CORRECT_BONUS_SCORE);
	}

	public void setBonusMultiplier(boolean bonus) {
		// Each true call adds one step until the value passes 7: at 7 the next call gives 8, which
		// becomes 10, and every later call gives 11, which is set back to 10. A false call clears
		// it to 0.
		if (bonus) {
			bonusMultiplier++;

			if (bonusMultiplier > 7) {
				bonusMultiplier = 10;
			}
		} else
			bonusMultiplier = 0;
	}

	public static boolean isPaused() {
		return paused;
	}

	public static void setPaused(boolean paused) {
		FraseShared.paused = paused;
	}

	public boolean isHasDrawnPlaceholder() {
		return hasDrawnPlaceholder;
	}

	public void setHasDrawnPlaceholder() {
		this.hasDrawnPlaceholder = true;
	}

	public void setSoundContext(Context context) {
		// Up to four effects can play at once on the music stream; each load returns the id that
		// is later passed to play.
		soundsPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundWrongId = soundsPool.load(context, R.raw.wrong_position, 1);
		soundCorrectId = soundsPool.load(context, R.raw.correct_position, 1);
		soundGrabId = soundsPool.load(context, R.raw.grab_word, 1);
		soundCorrectFraseId = soundsPool.load(context, R.raw.acierto, 1);
		soundGongId = soundsPool.load(context, R.raw.gong, 1);
		soundResetCounterId = soundsPool.load(context, R.raw.nova, 1);
	}

	public void setTimeLeft(long millis) {
		this.millis = millis;
		// For 125000 ms this gives 125 s, min 2 and secs 125 - 120 = 5.
		min = (millis / 1000) / 60;
		secs = (millis / 1000) - (min * 60);
	}

	public void setCounterToZero() {
		// Only millis is cleared; getMinutesLeft and getSecondsLeft still return the values from
		// the last setTimeLeft.
		this.millis = 0;
	}

	public int getFullSeconds() {
		return (int) millis / 1000;
	}

	public int getMinutesLeft() {
		return (int) min;
	}

	public int getSecondsLeft() {
		return (int) secs;
	}

	public void playCorrectFraseSound() {
		soundsPool.play(soundCorrectFraseId, 100, 100, 1, 0, 1.0f);
	}

	public void playResetCounterSound() {
		// A loop value of 1 plays the effect twice; the stream id is kept for
		// stopResetCounterSound.
		soundResetCounterStreamId = soundsPool.play(soundResetCounterId, 100, 100, 1, 1, 1.0f);
	}

	public void stopResetCounterSound() {
		soundsPool.stop(soundResetCounterStreamId);
	}

	public void playWrongPositonSound() {
		soundsPool.play(soundWrongId, 100, 100, 1, 0, 1.0f);
	}

	public void playCorrectPositonSound() {
		soundsPool.play(soundCorrectId, 100, 100, 1, 0, 1.0f);
	}

	public void playGrabFrasePartSound() {
		soundsPool.play(soundGrabId, 100, 100, 1, 0, 1.0f);
	}

	public void playGongSound() {
		soundsPool.play(soundGongId, 100, 100, 1, 0, 1.0f);
	}

	public void setHandler(Handler hand) {
		sharedHandler = hand;
	}

	public Handler getHandler() {
		return sharedHandler;
	}

	public int getCorrectFrases() {
		return correctFrases;
	}

	public void setCorrectFrases() {
		this.correctFrases++;
	}

	public int getBonus() {
		return bonus;
	}

	public void setBonus() {
		this.bonus++;
	}

	/**
	 * The synchronized second null check means two threads that both pass the unsynchronized check
	 * in getInstance still create only one object.
	 */
	private static synchronized void createInstance() {
		if (instance == null) {
			instance = new FraseShared();
		}
	}

	public static FraseShared getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}

	public String getSharedScore() {

		// Formats the running total with the shared formatter, then passes it through
		// Util.getSeparatedString for display.
		return Util
				.getSeparatedString(String.valueOf(Defines.fraseDefestaScoreFormater
						.format(sharedScore)));
	}

	public void setScore(int score) {
		this.sharedScore += score;
	}

	public int getIntSharedScore() {
		return this.sharedScore;
	}

	public void setSharedScoreBonus(int r) {
		this.sharedScore += r;
	}

	/**
	 * Adds the same amount that getBonusMultiplier reports.
	 */
	public void setSharedScoreBonus() {
		this.sharedScore += bonusMultiplier * Defines.FRASES_CORRECT_BONUS_SCORE;
	}

	public void setSharedScoreCorrectFrasePart() {
		this.sharedScore += Defines.FRASES_CORRECT_FRASE_PART_SCORE;
	}

	public void setSharedScoreCorrectFrase() {
		this.sharedScore += Defines.FRASES_CORRECT_FRASE_SCORE;
	}

	public int getSharedCounter() {
		return sharedCounter;
	}

	/**
	 * Resets every per-game value and replaces the lists with fresh empty ones, restarting the
	 * counter at FRASE_DEFESTA_TIMER_START_COUNTDOWN. The sounds, the handler and the paused flag
	 * are left as they are.
	 */
	public void initSharedData() {
		bonusMultiplier = 0;
		bonus = 0;
		hasSetRecord = false;
		sharedScore = 0;
		sharedCounter = Defines.FRASE_DEFESTA_TIMER_START_COUNTDOWN;
		correctFrases = 0;
		currentFrase = 0;
		hasDrawnPlaceholder = false;

		answeredfrasesArray = null;
		answeredfrasesArray = new ArrayList<Frase>();

		frasesArray = null;
		frasesArray = new ArrayList<Frase>();

		answeredFrases = null;
		answeredFrases = new ArrayList<Boolean>();
		for (int i = 0; i < 5; i++)
			answeredFrases.add(false);
	}

	public ArrayList<Frase> getAllFrases() {
		return frasesArray;
	}

	public Frase getFraseAt(int pos) {
		return frasesArray.get(pos);
	}

	public void insertFrase(Frase quote) {
		frasesArray.add(quote);
	}

	/**
	 * Counts answered frases, not all inserted ones.
	 */
	public int getNumberOfFrases() {
		return answeredfrasesArray.size();
	}

	public ArrayList<Frase> getAnsweredfrasesArray() {
		return answeredfrasesArray;
	}

	public void goToNextFrase() {
		// Wraps forward, so the last index (MAX_FRASES - 1) goes to 0.
		if (currentFrase == Defines.FRASE_DEFESTA_MAX_FRASES - 1)
			currentFrase = -1;

		currentFrase++;

		Message msg = getHandler().obtainMessage();
		Bundle b = new Bundle();
		b.putInt(Defines.FRASE_CURRENT_FRASE_HANDLER_MESSAGE, currentFrase);
		msg.setData(b);
		getHandler().sendMessage(msg);
	}

	public void goToPrevFrase() {
		// Wraps backward, so index 0 goes to 4, the last of five slots.
		if (currentFrase == 0)
			currentFrase = 5;

		currentFrase--;

		Message msg = getHandler().obtainMessage();
		Bundle b = new Bundle();
		b.putInt(Defines.FRASE_CURRENT_FRASE_HANDLER_MESSAGE, currentFrase);
		msg.setData(b);
		getHandler().sendMessage(msg);
	}

	public int getCurrentFrase() {
		return currentFrase;
	}

	/**
	 * Marks the slot at currentFrase and appends that frase to the answered list counted by
	 * getNumberOfFrases.
	 */
	public void setAnsweredFrase() {
		System.out.println("setAnsweredFrase: "
				+ String.valueOf(frasesArray.get(currentFrase)));
		answeredFrases.set(currentFrase, true);
		answeredfrasesArray.add(frasesArray.get(currentFrase));
	}

	/**
	 * Picks the lowest-index slot not yet answered and reports it; if all five are answered, it
	 * posts the game-over flag instead.
	 */
	public void goToNextUnansweredFrase() {
		for (int i = 0; i < answeredFrases.size(); i++) {
			if (answeredFrases.get(i) == true)
				continue;
			else {
				currentFrase = i;

				Message msg = getHandler().obtainMessage();
				Bundle b = new Bundle();
				b.putInt(Defines.FRASE_CURRENT_FRASE_HANDLER_MESSAGE, currentFrase);
				msg.setData(b);
				getHandler().sendMessage(msg);
				return;
			}
		}

		Message msg = getHandler().obtainMessage();
		Bundle b = new Bundle();
		b.putBoolean(Defines.FRASE_DEFESTA_GAME_OVER_HANDLER_MESSAGE, true);
		msg.setData(b);
		getHandler().sendMessage(msg);
	}

	public void stopTicTacSound() {
		if (ticTacPlayer != null) {
			if (ticTacPlayer.isPlaying()) {
				ticTacPlayer.stop();
			}
		}
	}

	public void pauseTicTacSound() {
		if (ticTacPlayer != null) {
			if (ticTacPlayer.isPlaying()) {
				ticTacPlayer.pause();
				setPaused(true);
			}
		}
	}

	public void resumeTicTacSound() {
		if (ticTacPlayer != null) {
			// Resumes only if the pause came through pauseTicTacSound and not all frases have been
			// solved.
			if (correctFrases < Defines.FRASE_DEFESTA_MAX_FRASES) {
				if (isPaused()) {
					ticTacPlayer.start();
					setPaused(false);
				}
			}
		}
	}

	public void createTicTacSound(Context context) {
		// Any previous player is stopped and released first so only one tic-tac player exists;
		// MediaPlayer.create returns null when it fails, and the other tic-tac methods check for
		// null before using it.
		if (ticTacPlayer != null) {
			if (ticTacPlayer.isPlaying()) {
				ticTacPlayer.stop();
			}

			ticTacPlayer.release();
			ticTacPlayer = null;
		}
		ticTacPlayer = MediaPlayer.create(context, R.raw.tic_tac);
	}

	public void playTicTacSound() {
		if (ticTacPlayer != null) {
			if (!ticTacPlayer.isPlaying()) {
				ticTacPlayer.start();
				setPaused(false);
			}
		}
	}
}
