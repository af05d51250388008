/*
 * Counts up on its own thread, sleeping presicion ms per step until the count passes countDownTo.
 * After each step onTick receives the remaining milliseconds on the activity's UI thread, and the
 * run ends with onFinish or onCancel. pause makes the worker block between steps, and unpause or
 * cancel wake it. With a null activity, no callback is ever delivered.
 */
package com.lorlezo.util;

import android.app.Activity;

public abstract class CountDownTimer {
	   
	   private long countDownTo;  
	   /**
	    * Set to -1 until a run starts, which resets it to 0.
	    */
	   private long currentCountDown = -1;
	   private long presicion;
	   
	   private volatile boolean running;
	   private volatile boolean canceled;
	   private volatile boolean paused;
	   private Object lock = new Object();
	   
	   private Activity activity;
	   
	   public CountDownTimer(Activity activity){
		   this.activity = activity;
	   }
	   
	   public CountDownTimer(Activity activity, long millisInFuture, long countDownInterval) {
	     this(activity);
		   countDownTo = millisInFuture;
		   presicion = countDownInterval;
		   // Only this constructor clamps the step to at least 1 ms; setPresicion stores its value
		   // as given.
		   if(presicion <= 0)
			   presicion = 1;
	   }
	   
	   public void setCountDownTo(long countDownTo){
		   this.countDownTo = countDownTo;
	   }
	   
	   public void setPresicion(long presicion){
		   this.presicion = presicion;
	   }
	   
	   public boolean isRunning(){
		   return running;
	   }
	   
	   public long getCurrentCountDownMillis(){
		   return currentCountDown;
	   }
	   
	   public long getPresicion(){
		   return presicion;
	   }
	   
	   public void start() throws IllegalStateException{
		   // cancel clears running, so start may be called again after a cancel.
		   if(running)
			   throw new IllegalStateException("Counter already started. Call cancel before starting it again.");
		   
		   canceled = false;
		   new Thread(counterRunnable, "CountDownTimer").start();
		   running = true;
	   }
	   
	   public void cancel(){
		   canceled = true;
		   running = false;
		   // Wakes a paused worker so it can see canceled. A step already sleeping still completes
		   // and posts one more tick before onCancel.
		   unpause();
	   }
	   
	   public void pause(){
		   // Takes effect at the top of the next step; the current sleep and tick still happen.
		   paused = true;
	   }
	   
	   public void unpause(){
		   synchronized (lock) {
			 paused = false;
			 lock.notifyAll(); 
		}
	   }
	   
	   private Runnable counterRunnable = new Runnable() {
		
		@Override
		public void run() {
			currentCountDown = 0;
			// Example: countDownTo 1000 and step 300 give ticks at 300, 600, 900 and 1200,
			// reporting 700, 400, 100 and -200 remaining. Because 1200 >= 1000, onFinish follows,
			// so the last tick can be negative.
			while(currentCountDown <= countDownTo && !canceled){
				synchronized (lock) {
					try {
						while(paused) lock.wait();
					} catch (InterruptedException e) { }
				}
				try {
					Thread.sleep(presicion);
				} catch (InterruptedException e) {}
				currentCountDown += presicion;
				
				if(activity != null)
					activity.runOnUiThread(onTickRunnable);
				
			}
			
			if(!canceled){
				if(currentCountDown >= countDownTo){
					if(activity != null)
						activity.runOnUiThread(onFinishRunnable);
				}
			}
			else{
				if(activity != null)
					activity.runOnUiThread(onCancelRunnable);
			}
				
			// Cleared by the worker only after the final callback has been posted.
			running = false;
		}
	};
	   
	   
	public abstract void onTick(long millisUntilFinished);
	public abstract void onFinish();
	
	public abstract void onCancel(long millisUntilFinished);
	
	private Runnable onTickRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Reads currentCountDown when the UI thread runs this, which may be later than when
			// the tick was posted.
			onTick(countDownTo - currentCountDown);
		}
	};
	
	private Runnable onFinishRunnable = new Runnable() {
		
		@Override
		public void run() {
			onFinish();
		}
	};
	
	private Runnable onCancelRunnable = new Runnable() {
		
		@Override
		public void run() {
			onCancel(countDownTo - currentCountDown);
		}
	};
	
		
	}
