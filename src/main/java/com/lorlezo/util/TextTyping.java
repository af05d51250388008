/*
 * Types a string into a TextView one character per timer tick and, after the last character, sends
 * a single finish message to a handler. Set the text view and the handler first, then call
 * startTyping; cancelTyping stops the timer and suppresses the message.
 */
package com.lorlezo.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.lorlezo.dorrevex.Defines;

public class TextTyping extends CountDownTimer {
    private String textToType;
    private int letterCounter;
    private TextView textView;
    private Boolean handlerMessage;
    private Handler myHandler;

    public TextTyping(Activity activity, String textToType) {
        // The duration is the text length times the same per-letter value given as the third
        // argument, so a 10-letter text with a value of 100 gives 1000.
        super(activity, (textToType.length() * (Defines.GRAN_DICTAT_TYPING_MILLIS_PER_LETTER)),Defines.GRAN_DICTAT_TYPING_MILLIS_PER_LETTER);
        this.textToType = textToType;
        this.letterCounter = 0;
    }

    @Override
    public void onFinish() {    	
    	
    }

    @Override
    public void onCancel(long millisToFinish) {

    }

    @Override
    public void onTick(long millisUntilFinished) {
    	if (letterCounter >= getTextToType().length()) {    		
    		// The flag goes false after the first send, so further ticks send nothing. It is null
    		// until startTyping runs, so the timer must be started through startTyping.
    		if (handlerMessage) {
                Message msg = myHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putBoolean(Defines.FINISH_TYPING_HANDLER_MESSAGE, handlerMessage);
                msg.setData(b);
                myHandler.sendMessage(msg);
    		}
    		handlerMessage = false;
    	} else {
    		// letterCounter is never reset, so calling startTyping again appends no more text.
    		textView.append(String.valueOf(getTextToType().charAt(letterCounter++)));
    	}
    }

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public String getTextToType() {
		return textToType;
	}
	
	public void startTyping(){
		this.handlerMessage = true;
		this.start();		
	}

	public void cancelTyping() {
		this.handlerMessage = false;
		this.cancel();		
	}

	public void setHandler(Handler handler) {
		this.myHandler = handler;
	}
}
