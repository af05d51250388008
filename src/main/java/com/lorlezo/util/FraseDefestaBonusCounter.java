/*
 * Runs a single static countdown that marks a bonus as available from the moment it is created
 * until the timer finishes. create() must run before startCountdown or cancelCountdown, which use
 * the instance without a null check.
 */
package com.lorlezo.util;

import android.content.Context;

import com.lorlezo.dorrevex.Defines;

public class FraseDefestaBonusCounter extends android.os.CountDownTimer {

    private static FraseDefestaBonusCounter instance = null;

    private static Context context;

    /**
     * Null until the first instance is built, true after construction and false once onFinish
     * fires; cancel leaves it unchanged.
     */
    private static Boolean hasBonus;

    public static Boolean getHasBonus() {
        return hasBonus;
    }

    public FraseDefestaBonusCounter(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        hasBonus = true;
    }

    @Override
    public void onFinish() {
        hasBonus = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        FraseDefestaBonusCounter.context = context;
    }



    public static void startCountdown(){
        instance.start();
    }

    public static void cancelCountdown(){
        instance.cancel();
    }

    public static void create() {
        if (instance != null) {
            instance.cancel();
            instance = null;
        }
        instance = new FraseDefestaBonusCounter(Defines.FRASE_DEFESTA_TIMER_BONUS, Defines.FRASE_DEFESTA_TIMER_INTERVAL);
    }
}
