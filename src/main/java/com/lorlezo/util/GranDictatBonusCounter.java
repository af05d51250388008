package com.lorlezo.util;

import android.content.Context;

import com.lorlezo.dorrevex.Defines;

public class GranDictatBonusCounter extends android.os.CountDownTimer {

	/**
	 * Null until the first instance is built. Constructing any instance sets it true and onFinish
	 * sets it false, so the bonus holds from create() on, not from start().
	 */
	private static Boolean hasBonus;
	private static GranDictatBonusCounter instance = null;
	private static Context context;

	public static Boolean getHasBonus() {
		return hasBonus;
	}

	/**
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)}
	 *            callbacks.
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 */
	public GranDictatBonusCounter(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		hasBonus = true;
	}

	/**
	 * Callback fired on regular interval.
	 * 
	 * @param millisUntilFinished
	 *            The amount of time until finished.
	 */
	@Override
	public void onTick(long millisUntilFinished) {
	}

	/**
	 * Callback fired when the time is up.
	 */
	@Override
	public void onFinish() {
		hasBonus = false;
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		GranDictatBonusCounter.context = context;
	}

	/**
	 * create() must have run first, or instance is null.
	 */
	public static void startCountdown() {
		instance.start();
	}
	
	public static void cancelCountdown(){
		instance.cancel();
	}

	public static void create() {
		// Cancelling the old timer keeps its onFinish from clearing hasBonus after the new one is
		// built.
		if (instance != null) {
			instance.cancel();
			instance = null;
		}

		instance = new GranDictatBonusCounter(
				Defines.GRAN_DICTAT_TIMER_BONUS,
				Defines.FRASE_DEFESTA_TIMER_INTERVAL);
	}

}
