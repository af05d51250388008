/*
 * Animates a score change like an odometer: each digit view rolls forward one step per timer tick,
 * wrapping from 9 to 0, until it shows the matching digit of the new score. One of the setInfo
 * methods must run first. The five-view one selects the GRAN_DICTAT formatter and game id, the
 * four-view one the FRASE_DEFESTA ones, and gameId then decides whether score4 takes part. When
 * the timer finishes, every view gets its target digit, and a game-over update also sends a
 * message to the handler if one is set.
 */
package com.lorlezo.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.lorlezo.dorrevex.Defines;

public class UpdateScore extends CountDownTimer{

    /**
     * score0 is the leftmost digit view, filled from the first character of the formatted score.
     */
    TextView score0;
    TextView score1;
    TextView score2;
    TextView score3;
    TextView score4;
    private int newScore;
    private int lastScore;
    String scoreStr0;
    String scoreStr1;
    String scoreStr2;
    String scoreStr3;
    String scoreStr4;
    String scoreStr;
    /**
     * The aux strings hold the digit each view shows now, and the scoreStr ones the digit it rolls
     * towards; both are single characters cut from the formatted lastScore and newScore.
     */
    String auxScoreStr0;
    String auxScoreStr1;
    String auxScoreStr2;
    String auxScoreStr3;
    String auxScoreStr4;
    String auxScoreStr;
    private int gameId;
    private int animId;
    private Context context;
    private boolean finalScoreSoundPlayed;
    /**
     * Fixed at construction; only when it is true does onFinish send the finish message.
     */
    private final boolean isGameOverUpdateScore;
    
    private Handler myHandler;

    public UpdateScore(Activity activity, boolean isGameOverUpdateScore) {
        super(activity,1200,120);
        System.out.println("UPDATE SCCORE FINISH " + isGameOverUpdateScore);
        this.isGameOverUpdateScore= isGameOverUpdateScore;

    }

    @Override
    public void onFinish() {
    	// Writing the targets here makes the final display equal the new score even when a digit
    	// had not finished rolling during the ticks.
    	if (this.gameId==Defines.GRAN_DICTAT_GAME_INFO){
    		this.score4.setText(String.valueOf(scoreStr4));
    	}
    	this.score3.setText(String.valueOf(scoreStr3));
		this.score2.setText(String.valueOf(scoreStr2));
		this.score1.setText(String.valueOf(scoreStr1));
		this.score0.setText(String.valueOf(scoreStr0));

        if (myHandler != null && isGameOverUpdateScore) {
            Message msg = myHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean(Defines.FRASE_DEFESTA_FINISHED_GAME_OVER_UPDATE_SCORE_COUNTER_HANDLER_MESSAGE, true);
            msg.setData(b);
            myHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCancel(long millisToFinish) {

    }

    @Override
    public void onTick(long millisUntilFinished) {
       int tmpScore = 0;

            // cada digit avança una posicio fins arribar al digit de la nova puntuacio
            if (auxScoreStr0.compareTo(scoreStr0)!=0) {
            	// Each stored character must be a digit, or Integer.valueOf throws.
            	tmpScore = Integer.valueOf(auxScoreStr0);
            	tmpScore++;
            	if (tmpScore>9)tmpScore=0;
            	this.score0.setText(String.valueOf(tmpScore));
            	// A fresh animation from animId is loaded for each changed digit on every tick, so
            	// only digits that are still rolling animate.
            	this.score0.setAnimation(AnimationUtils.loadAnimation(context, animId));
            	this.score0.refreshDrawableState();
            	this.auxScoreStr0=String.valueOf(tmpScore);
            }

            if (auxScoreStr1.compareTo(scoreStr1)!=0) {
            	tmpScore = Integer.valueOf(auxScoreStr1);
            	tmpScore++;
            	if (tmpScore>9)tmpScore=0;
            	this.score1.setText(String.valueOf(tmpScore));
            	this.score1.setAnimation(AnimationUtils.loadAnimation(context, animId));
            	this.score1.refreshDrawableState();
            	this.auxScoreStr1=String.valueOf(tmpScore);
            }
            
            if (auxScoreStr2.compareTo(scoreStr2)!=0) {
            	tmpScore = Integer.valueOf(auxScoreStr2);
            	tmpScore++;
            	if (tmpScore>9)tmpScore=0;
            	this.score2.setText(String.valueOf(tmpScore));
            	this.score2.setAnimation(AnimationUtils.loadAnimation(context, animId));
            	this.score2.refreshDrawableState();
            	this.auxScoreStr2=String.valueOf(tmpScore);
            }
            
            if (auxScoreStr3.compareTo(scoreStr3)!=0) {
            	tmpScore = Integer.valueOf(auxScoreStr3);
            	tmpScore++;
            	if (tmpScore>9)tmpScore=0;
            	this.score3.setText(String.valueOf(tmpScore));
            	this.score3.setAnimation(AnimationUtils.loadAnimation(context, animId));
            	this.score3.refreshDrawableState();
            	this.auxScoreStr3=String.valueOf(tmpScore);
            }
            
            // score4 is used only for the five-view setup, since the four-view setInfo never
            // assigns it.
            if (this.gameId==Defines.GRAN_DICTAT_GAME_INFO){
            	if (auxScoreStr4.compareTo(scoreStr4)!=0) {
	            	tmpScore = Integer.valueOf(auxScoreStr4);
	            	tmpScore++;
	            	if (tmpScore>9)tmpScore=0;
	            	this.score4.setText(String.valueOf(tmpScore));
	            	this.score4.setAnimation(AnimationUtils.loadAnimation(context, animId));
	            	this.score4.refreshDrawableState();
	            	this.auxScoreStr4=String.valueOf(tmpScore);
	            }
            }
            if (!this.finalScoreSoundPlayed && this.isGameOverUpdateScore && millisUntilFinished <= 1000) {
                this.finalScoreSoundPlayed = true;
            }
 }

    /**
     * Shows the target digits at once with no rolling; setInfo must have run first.
     */
    public void setScore() {
    	this.score0.setText(String.valueOf(scoreStr0));
    	this.score1.setText(String.valueOf(scoreStr1));
    	this.score2.setText(String.valueOf(scoreStr2));
    	this.score3.setText(String.valueOf(scoreStr3));
    	if (this.gameId==Defines.GRAN_DICTAT_GAME_INFO){
    		this.score4.setText(String.valueOf(scoreStr4));
    	}
    }

    /**
     * 
     * @param score3
     * @param score4
     * @param newScore
     * @param lastScore
     */
    public void setInfo(TextView score0, TextView score1, TextView score2, TextView score3, TextView score4 , int newScore, int lastScore, Context context, int  animId) {
        this.context=context;
        this.score0 = score0;
        this.score1 = score1;
        this.score2 = score2;
        this.score3 = score3;
        this.score4 = score4;
        this.newScore=newScore;
        this.lastScore=lastScore;
        this.animId=animId;
        this.gameId= Defines.GRAN_DICTAT_GAME_INFO;
        auxScoreStr = Defines.dictatScoreFormater.format(lastScore);
        // substring(4) takes everything from the fifth character on, so the formatted score needs
        // at least five characters, and any extra ones all land in the last view.
        auxScoreStr4 = auxScoreStr.substring(4);    
        auxScoreStr3 = auxScoreStr.substring(3, 4);    
        auxScoreStr2 = auxScoreStr.substring(2, 3);    
        auxScoreStr1 = auxScoreStr.substring(1, 2);    
        auxScoreStr0 = auxScoreStr.substring(0, 1); 
        scoreStr = Defines.dictatScoreFormater.format(newScore);
        scoreStr4 = scoreStr.substring(4);    
        scoreStr3 = scoreStr.substring(3, 4);    
        scoreStr2 = scoreStr.substring(2, 3);    
        scoreStr1 = scoreStr.substring(1, 2);    
        scoreStr0 = scoreStr.substring(0, 1);     
        
    }
    
    /**
     * 
     * @param score3
     * @param newScore
     * @param lastScore
     */
    public void setInfo(TextView score0, TextView score1, TextView score2, TextView score3, int newScore, int lastScore, Context context, int  animId) {
        this.context=context;
        this.score0 = score0;
        this.score1 = score1;
        this.score2 = score2;
        this.score3 = score3;
        this.newScore=newScore;
        this.lastScore=lastScore;
        this.animId=animId;
        this.gameId = Defines.FRASE_DEFESTA_GAME_INFO;
        auxScoreStr = Defines.fraseDefestaScoreFormater.format(lastScore);
        // Same split for four characters; score4 and its strings keep whatever an earlier call
        // left in them.
        auxScoreStr3 = auxScoreStr.substring(3);    
        auxScoreStr2 = auxScoreStr.substring(2, 3);    
        auxScoreStr1 = auxScoreStr.substring(1, 2);    
        auxScoreStr0 = auxScoreStr.substring(0, 1);
        scoreStr = Defines.fraseDefestaScoreFormater.format(newScore);
        scoreStr3 = scoreStr.substring(3);    
        scoreStr2 = scoreStr.substring(2, 3);    
        scoreStr1 = scoreStr.substring(1, 2);    
        scoreStr0 = scoreStr.substring(0, 1);     
        
    }

    /**
     * The handler is optional here, since onFinish checks it for null before sending.
     */
    public void setHandler(Handler myHandler) {
        this.myHandler=myHandler;

    }

    public Handler getMyHandler() {
        return myHandler;
    }
}
