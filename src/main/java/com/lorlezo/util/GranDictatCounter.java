/*
 * Drives an on-screen countdown: each tick splits the remaining time into seconds and tenths and
 * writes them to two TextViews, and when the count ends it posts one message to a Handler. Set
 * both TextViews before starting, because onTick writes to them without null checks; the handler
 * is optional.
 */
package com.lorlezo.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.lorlezo.dorrevex.Defines;

import java.text.DecimalFormat;

public class GranDictatCounter extends CountDownTimer{
	
	private DecimalFormat formater;
	private TextView minTextView;
	private TextView secTextView;

	private long min;
	private long secs;
	private long millis;

	private Handler myHandler;
	
	private boolean handlerMessage;//indica si se envía msg o no al finalizar la cuenta
	
	public GranDictatCounter(Activity activity, long millisInFuture,
			long countDownInterval) {
		super(activity, millisInFuture, countDownInterval);
		formater = new DecimalFormat("00");
	}

	@Override
	public void onCancel(long millisToFinish) {
		
	}

	@Override
	public void onFinish() {
		// handlerMessage is set by startCountDown and cleared here and by cancelCountDown, so each
		// start posts at most one finish message and a cancelled run posts none.
		if(handlerMessage && myHandler != null){
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean(Defines.FINISH_COUNTDOWN_HANDLER_MESSAGE, handlerMessage);		
			msg.setData(b);
			myHandler.sendMessage(msg);
			handlerMessage = false;
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		/*
		 * formater.format(i) format long i to a double digit string
		 */
		min = (millisUntilFinished / 1000) / 60;
		secs = (millisUntilFinished / 1000) - (min * 60);
		// Example: 7350 ms left gives min 0, secs 7 and a tenths count of 73; the first view shows
		// "07." and the second only the last digit, "3".
		millis = (millisUntilFinished / 100) - (min * 60);
		
		minTextView.setText(formater.format(secs) + ".");
		
		String millisStr = formater.format(millis);		
		int len = millisStr.length();		
		secTextView.setText(millisStr.substring(len-1, len));
	}
	
	public void startCountDown(){
		handlerMessage = true;
		this.start();
	}
	
	public void cancelCountDown(){
		handlerMessage = false;
		this.cancel();
	}
	
	public TextView getMinTextView() {
		return minTextView;
	}

	public void setMinTextView(TextView minTextView) {
		this.minTextView = minTextView;
	}

	public TextView getSecTextView() {
		return secTextView;
	}

	public void setSecTextView(TextView secTextView) {
		this.secTextView = secTextView;
	}
	
	public void setHandler(Handler handler){
		myHandler = handler;
	}

}
