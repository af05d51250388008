/*
 * Counts a seconds display down by one on each timer tick. When the timer finishes, it stops all
 * sounds and tells a handler that the reset countdown is over. setInfo must run before the timer
 * starts, because onTick and onFinish use the view, handler and starting text that it stores.
 */
package com.lorlezo.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.lorlezo.dorrevex.Defines;

import java.text.DecimalFormat;

public class ResetCounter extends CountDownTimer{
    TextView minutes;
    TextView seconds;
    private static DecimalFormat formater = new DecimalFormat("00");
    private Handler myHandler;
    private String secondsStrAux;

    public ResetCounter(Activity activity, long milisingfuture) {
        super(activity,milisingfuture,30);

    }

    @Override
    public void onFinish() {
        SoundPlayer.getInstance().stopSounds();
        Message msg = myHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putBoolean(Defines.FRASE_DEFESTA_FINISHED_RESET_COUNTER_HANDLER_MESSAGE, true);
        msg.setData(b);
        myHandler.sendMessage(msg);
    }

    @Override
    public void onCancel(long millisToFinish) {

    }

    @Override
    public void onTick(long millisUntilFinished) {
        int tmpSec = 0;

        // The starting value is the seconds view's text and must parse as an integer; from 10 the
        // view shows 09, 08 and so on, and once it reaches 0 further ticks change nothing.
        if (Integer.valueOf(secondsStrAux)>0) {
            tmpSec = Integer.valueOf(secondsStrAux);
            tmpSec--;
            seconds.setText(String.valueOf(formater.format(tmpSec)));
            secondsStrAux = String.valueOf(tmpSec);
        }
    }

     public void setInfo(TextView minutes, TextView seconds, Handler handler) {
         this.minutes=minutes;
         this.seconds=seconds;
         this.myHandler = handler;   
         this.secondsStrAux = seconds.getText().toString();
     }
}
