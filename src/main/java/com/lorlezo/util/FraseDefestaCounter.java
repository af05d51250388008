/*
 * Drives a single static, pausable countdown for a game. create builds the timer from the given
 * activity. Each tick writes minutes and seconds into two shared TextViews and cues the tic-tac
 * sound near the end, and the last second plays a gong and posts a game-over message to the
 * registered Handler. All state is static, so the text views and handler must be set before the
 * timer ticks. Every control method does nothing once the instance has been dropped.
 */
package com.lorlezo.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.lorlezo.dataModel.FraseShared;
import com.lorlezo.dorrevex.Defines;

import java.text.DecimalFormat;

public class FraseDefestaCounter extends CountDownTimer {


    private static Activity activity;

    private static FraseDefestaCounter instance = null;

    private static TextView minTextView;
    private static TextView secTextView;
    private static Handler myHandler;
    private static long min;
    private static long secs;
    private static DecimalFormat formater = new DecimalFormat("00");

    private static long timeLeft;
    private static boolean isDictating = false;
    private static boolean isOnPause = false;

    public static boolean isIsOnPause() {
        return isOnPause;
    }

    public static void setIsOnPause(boolean isOnPause) {
        FraseDefestaCounter.isOnPause = isOnPause;
    }

    public static boolean isDictating() {
        return isDictating;
    }

    public static void setDictating(boolean isDictating) {
        FraseDefestaCounter.isDictating = isDictating;
    }

    public FraseDefestaCounter(long millisInFuture, long countDownInterval) {
        // Reads the static activity, so setActivity must run before construction; create does this
        // first.
        super(getActivity(), millisInFuture, countDownInterval);
    }

    public static long getTimeLeft() {
        return timeLeft;
    }

    public static boolean isTicking() {
        return instance != null;
    }

    /**
     * Only pauses the tic-tac sound; the countdown keeps running, unlike pauseCountTime.
     */
    public static void pauseCount(){
        if (instance != null) {
            FraseShared.getInstance().pauseTicTacSound();
        }
    }

    public static void pauseCountTime(){
        if (instance != null) {
            FraseShared.getInstance().pauseTicTacSound();
            instance.pause();
        }
    }

    public static void resumeCount(){

        if (instance != null) {
            FraseShared.getInstance().resumeTicTacSound();
            instance.unpause();
        }
    }

    @Override
    public void onFinish() {
    }


    @Override
    public void onTick(long millisUntilFinished) {
        // Example: 125,400 ms gives 125 whole seconds, so min is 2 and secs 5, shown as "2." and
        // "05"; fractions of a second are dropped.
        min = ((millisUntilFinished / 1000) / 60);
        secs = ((millisUntilFinished / 1000) - (min * 60));

        minTextView.setText(min + ".");
        secTextView.setText(formater.format(secs));
        timeLeft = millisUntilFinished;

        // tic-tac sound between 11 and 9 seconds left
        if ((millisUntilFinished <= 11000) && (millisUntilFinished >= 9000) && (!isDictating()) && (!isOnPause)){
            FraseShared.getInstance().playTicTacSound();
        }

        // Game over is triggered only by a tick reporting exactly 1000 ms, not by onFinish.
        // Clearing instance afterwards makes isTicking false and turns later pause, resume, start
        // and cancel calls into no-ops.
        if (millisUntilFinished == 1000) {
            FraseShared.getInstance().playGongSound();

            //Envia message de fi de joc
            Message msg = myHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean(Defines.FRASE_DEFESTA_GAME_OVER_HANDLER_MESSAGE, true);
            msg.setData(b);
            myHandler.sendMessage(msg);
            instance = null;
            FraseShared.getInstance().stopTicTacSound();
        }
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        FraseDefestaCounter.activity = activity;
    }

    public static TextView getMinTextView() {
        return minTextView;
    }

    public static void setMinTextView(TextView minTextView) {
        FraseDefestaCounter.minTextView = minTextView;
    }

    public static TextView getSecTextView() {
        return secTextView;
    }

    public static void setSecTextView(TextView secTextView) {
        FraseDefestaCounter.secTextView = secTextView;
    }

    public static void startCountdown(){
        if (instance != null) {
            instance.start();
        }
    }

    public static void setHandler(Handler handler){
        myHandler = handler;
    }

    public static void cancelCountdown(){
        if (instance != null) {
            instance.cancel();
        }
    }



    /**
     * Unlike the no-argument version, this also drops the instance, so a new create is needed
     * before startCountdown does anything.
     */
    public static void cancelCountdown(boolean destroy) {
        System.out.println("CANCEL COUNTDOWN");
        if (instance != null) {
            instance.cancel();
        }
        instance = null;
    }

    public static void create(Activity act) {

        setActivity(act);
        // The tic-tac sound is set up from the application context before the timer exists, so
        // onTick and onCancel can use it.
        FraseShared.getInstance().createTicTacSound(act.getApplicationContext());
        instance = new FraseDefestaCounter(Defines.FRASE_DEFESTA_TIMER_START_COUNTDOWN, (Defines.FRASE_DEFESTA_TIMER_INTERVAL));
    }

    @Override
    public void onCancel(long millisToFinish) {
        FraseShared.getInstance().stopTicTacSound();
    }

}
