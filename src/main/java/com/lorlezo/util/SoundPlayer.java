/*
 * Plays one sound at a time through a single MediaPlayer held in a static field. Every play method
 * first calls stopSounds, which stops and releases the previous player, so starting a sound always
 * ends the last one. Sounds come from an asset or file name, or from a resource id, with an
 * optional completion listener, volume or looping. pauseSound and resumeSound work on the same
 * player and use the static isPaused flag.
 */
package com.lorlezo.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Singleton SoundPlayer
 */
public class SoundPlayer {
	
	private static MediaPlayer mediaPlayer;
	private static boolean isPaused;	
	private static SoundPlayer instance = null;//singleton

	/**
	 * Empty private Constructor of class
	 */
	private SoundPlayer() {}                                                                           

	/**
	 * Instantiation inside synchronized bloc
	 */
	private static synchronized void createInstance() {    
		if (instance == null) {    
			instance = new SoundPlayer(); 
		}
	}

	/** Get instance **/
	public static SoundPlayer getInstance() {    
		// The unlocked null check skips locking once the instance exists; createInstance checks
		// again inside its lock, so two first callers still end up with one instance.
		if (instance == null) createInstance();    
		return instance;    
	}      
		
	/**Metodo auxiliar*/
	public void playSound(String soundId, Context context){
		playSound(soundId, context, null);
	}
	
	/**Reproduce sonido a partir del nombre */
	public boolean playSound(String soundId, Context context, MediaPlayer.OnCompletionListener listener)  {
		// Tries the name as an asset first. On any exception it falls back, on the same player, to
		// the path made of Util.FOLDER followed by soundId, and it returns false only when both
		// attempts fail.
		stopSounds();
		mediaPlayer = new MediaPlayer();
		System.out.println("**************soundId "+soundId);
		String audioName =soundId;
		try {		
			AssetFileDescriptor afd;
			afd = context.getAssets().openFd(audioName);			
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.setOnCompletionListener(listener);
			mediaPlayer.prepare();
		    mediaPlayer.start();
		} catch (Exception e) {
			System.out.println("################soundId "+ soundId);
		try {
			mediaPlayer.setDataSource(Util.FOLDER+ soundId);
			mediaPlayer.setOnCompletionListener(listener);
			mediaPlayer.prepare();
		    mediaPlayer.start();
		} catch (Exception e2) {
			System.err.println("Error playing sound: " + e2.toString());
			return false;
		}
		}
		return true;
	
	}
	
	
	/** Reproduce sonido de forma sencilla*/
	public void playSound(int soundId, Context context,float volume) 
	{
		playSound(soundId, context, null,volume);
	}
	

	/** Reproduce sonido de forma sencilla*/
	public void playSound(int soundId, Context context, MediaPlayer.OnCompletionListener listener, float volume) 
	{
		// Any exception here, including a failure to create the player, is only printed, so the
		// caller gets no sign that nothing is playing.
		try {
			
			stopSounds();				
			mediaPlayer = MediaPlayer.create(context, soundId);
			
			mediaPlayer.setOnCompletionListener(listener);
			mediaPlayer.setVolume(volume,volume);
		    mediaPlayer.start();
				
		} 
		catch (Exception e) 
		{
			System.err.println("Error playing sound: " + e.toString());
		}
	}
	
	
	/** Reproduce sonido de forma sencilla*/
	public void playSound(int soundId, Context context, boolean loop) 
	{
		playSound(soundId, context, null, loop);
	}

	/** Reproduce sonido de forma sencilla*/
	public void playSound(int soundId, Context context, MediaPlayer.OnCompletionListener listener, boolean loop) 
	{
		try {
			
			stopSounds();				
			mediaPlayer = MediaPlayer.create(context, soundId);
			
			mediaPlayer.setOnCompletionListener(listener);
			mediaPlayer.setLooping(loop);
		    mediaPlayer.start();
				
		} 
		catch (Exception e) 
		{
			System.err.println("Error playing sound: " + e.toString());
		}
	}
	
	/** Reproduce sonido de forma sencilla*/
	public void playSound(int soundId, Context context) 
	{
		playSound(soundId, context, null);
	}

	/** Reproduce sonido de forma sencilla*/
	public void playSound(int soundId, Context context, MediaPlayer.OnCompletionListener listener) 
	{
		try {
			
			stopSounds();				
			mediaPlayer = MediaPlayer.create(context, soundId);
			
			mediaPlayer.setOnCompletionListener(listener);
		    mediaPlayer.start();
				
		} 
		catch (Exception e) 
		{
			System.err.println("Error playing sound: " + e.toString());
		}
	}

	/** Pausa un sonido reproduciéndose */
	public void pauseSound() 
	{		
		// isPaused becomes true even when nothing was playing; a later resumeSound restarts the
		// current player only if one exists and it is not already playing.
		if (isPaused == false)
		{
			if (mediaPlayer != null && mediaPlayer.isPlaying()) 
			{
				mediaPlayer.pause();		
			}
		}
		
		isPaused = true;
	}

	/** Reactiva un sonido que estaba pausado */
	public void resumeSound() 
	{		
		if (isPaused)
		{
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) 
			{
				mediaPlayer.start();				
			}			
		}
		
		isPaused = false;									
	}
	
	/** Detiene y libera todos los sonidos */
	public void stopSounds() 
	{
		if (mediaPlayer != null) 
		{
			if (mediaPlayer.isPlaying()) 
			{
				mediaPlayer.stop();
			}
			// Releasing and nulling the player turns later pause, resume and listener calls into
			// no-ops until a new sound plays; isPaused is reset so that an old pause does not
			// carry over.
			mediaPlayer.release();
			mediaPlayer = null;			
		}
		isPaused = false;
	}
	
	/** Quita el OnCompletionListener asignado al sonido actual */
	public void removeOnCompletitionListener()
	{
		if (mediaPlayer != null) 
		{
			// Stops the current sound's completion callback from firing when it ends; a sound
			// started later gets the listener passed to its own play call.
			mediaPlayer.setOnCompletionListener(null);
		}		
	}



}
