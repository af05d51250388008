/*
 * A text label that the user drags around a FrameLayout by editing its layout margins. It
 * remembers a home position in xPos/yPos. When the drag ends, checkEvent either appends the
 * label's text to a target TextView and pins the label at home, or animates it back to home. Each
 * outcome is reported to the owning Handler as a Message whose Bundle holds one true boolean under
 * a key from Defines. The Handler must be set before checkEvent, moveToCorrectPosition or
 * onSizeChanged can report anything.
 */
package com.lorlezo.customs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlezo.dataModel.Frase;
import com.lorlezo.dorrevex.Defines;

import dorrevex.screens.R;

/*
 * Custom View to be the Words to use in the Game
 */

public class CustomTextView extends TextView {
	
	/**
	 * Home coordinates, used as left and top margins. moveToCorrectPosition, moveToInitailPosition
	 * and onAnimationEnd all return the view here.
	 */
	private int xPos;
	private int yPos;
	
	/**
	 * Part number compared by Frase.checkAnswerPosition. DataBaseHelper assigns 1-based values.
	 */
	private int frasePartId;
	
	/**
	 * Receives every status message. checkEvent and moveToCorrectPosition call it without a null
	 * check; onSizeChanged skips sending when it is null.
	 */
	private Handler myHandler;
	
	public int getFrasePartId() {
		return frasePartId;
	}

	public Handler getMyHandler() {
		return myHandler;
	}

	public void setMyHandler(Handler myHandler) {
		this.myHandler = myHandler;
	}

	public void setFrasePartId(int frasePartId) {
		this.frasePartId = frasePartId;
	}

	public CustomTextView(Context context){
		super(context);
	}
	
	public CustomTextView(Context context, String text){
		super(context);
		setText(text);
	}
	
	public CustomTextView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
	}
	
	public CustomTextView(Context context, AttributeSet attrs){
		super(context,attrs);
	}

	public int getxPos() {
		return xPos;
	}

	public void setxPos(int xPos) {
		this.xPos = xPos;
	}

	public int getyPos() {
		return yPos;
	}

	public void setyPos(int yPos) {
		this.yPos = yPos;
	}

    /**
     * The cast assumes the parent is a FrameLayout. Otherwise getLayoutParams returns another type
     * and the cast throws.
     */
    public void setViewPosition(int x, int y) {
        FrameLayout.LayoutParams par = (FrameLayout.LayoutParams)getLayoutParams(); 
        par.topMargin = y;
        par.leftMargin = x;
        setLayoutParams(par);
    }
    
    public void setViewPosition(MotionEvent e) {
    	FrameLayout.LayoutParams par = (FrameLayout.LayoutParams)getLayoutParams();  
        par.topMargin = (int)e.getRawY();
        // Centres the view horizontally under the finger and puts its top at the finger. Raw
        // coordinates are screen-relative, not parent-relative.
        par.leftMargin = (int)e.getRawX() - getWidth()/2;
        setLayoutParams(par);
    }
	
	public void checkEvent(MotionEvent e, TextView tv, Frase frase, TextView shadow) {
		
		tv.setBackgroundDrawable(null);
		
		// The context must be an Activity whose layout contains the board view, or the cast or the
		// lookup fails.
		View board = (View) ((Activity)getContext()).findViewById(R.id.xgc_board);
				
		// A drop counts as correct only when the top edge is above the board's bottom and the
		// Frase accepts this part id. Any other case sends the wrong-part message and slides the
		// view home.
		if (getTop() < board.getBottom() && frase.checkAnswerPosition(getFrasePartId())) {
			moveToCorrectPosition(tv);
		} else{
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean(Defines.FRASE_WRONG_FRASE_PART_HANDLER_MESSAGE, true);
			msg.setData(b);
			myHandler.sendMessage(msg);
			moveToInitailPosition(e);
		}
		
		// Sent on both paths, 500 ms later, which matches the length of the return animation.
		Message msg = myHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putBoolean(Defines.FRASE_PART_BACK_TO_PLACE_HANDLER_MESSAGE, true);
		msg.setData(b);
		myHandler.sendMessageDelayed(msg, 500);
	}
	
	public void moveToCorrectPosition(TextView tv) {
		// The accepted text is added to the answer view followed by a space, so successive parts
		// build a sentence.
		tv.append(getText()+" ");
		setViewPosition(getxPos(), getyPos());
		setBackgroundDrawable(null);
		setTextColor(Color.parseColor("#F3BBB3"));
		// Removing the touch listener keeps an accepted part from being dragged again.
		setOnTouchListener(null);
		
		Message msg = myHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putBoolean(Defines.FRASE_CORRECT_FRASE_PART_HANDLER_MESSAGE, true);
		msg.setData(b);
		myHandler.sendMessage(msg);
        
	}
	
	public void moveToInitailPosition(MotionEvent e) {
		int toY;
		// Both branches give yPos minus top. For example, top 300 and yPos 100 give toY = -200.
		if(getTop() < getyPos()) {
			toY = getyPos() - getTop();
		} else {
			toY = -(getTop() - getyPos());
		}
		int toX;
		if(getLeft() < getxPos()) {
			toX = getxPos() - getLeft();
		} else {
			toX = -(getLeft() - getxPos());
		}
        TranslateAnimation transAnim = new TranslateAnimation(0, toX, 0, toY);
        transAnim.setDuration(500);
        startAnimation(transAnim);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (myHandler != null) {
			Message msg = myHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean(Defines.FRASE_CAN_REORDER, true);
			msg.setData(b);
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * TranslateAnimation only moves the drawing. Setting the margins when it ends makes the layout
	 * match, so the view does not jump back to the drop point.
	 */
	@Override
	public void onAnimationEnd() {
		setViewPosition(getxPos(), getyPos());
	}
}
