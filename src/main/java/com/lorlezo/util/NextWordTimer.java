/*
 * Acts as a one-shot delay: when the countdown ends it posts a message to the registered Handler,
 * whose Bundle flag tells the receiver to move to the next word. Ticks and cancels do nothing, and
 * with no handler set the finish is silent.
 */
package com.lorlezo.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorlezo.dorrevex.Defines;

public class NextWordTimer extends CountDownTimer{
	
	private Handler myHandler;

	public NextWordTimer(Activity activity, long millisInFuture,
			long countDownInterval) {
		super(activity, millisInFuture, countDownInterval);
	}
	
	@Override
	public void onTick(long millisToFinish){
	}
	
	@Override
	public void onFinish(){
		if(myHandler != null){		
			Message msg = myHandler.obtainMessage();
			
			Bundle b = new Bundle();
			b.putBoolean(Defines.NEXT_WORD_COUNTDOWN_HANDLER_MESSAGE, true);
			msg.setData(b);			
			
			myHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void onCancel(long millisToFinish){
	}
	
	public void setHandler(Handler handler){
		myHandler = handler;
	}
	
	public void cancelCountDown(){
		this.cancel();
	}
	
	public void startCountDown(){
		this.start();
	}
}
