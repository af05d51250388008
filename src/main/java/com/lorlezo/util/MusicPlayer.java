/*
 * Keeps one looping MediaPlayer for the app's background tracks, shared through a lazily created
 * singleton. playMusic switches tracks by releasing the current player and building a new one;
 * pause and resume act on that same player, and stop or release drops it and forgets the track id.
 * The menu track obeys the menuMusicEnabled switch on play and resume, while the two game tracks
 * always play.
 */
package com.lorlezo.util;

import android.content.Context;
import android.media.MediaPlayer;

import dorrevex.screens.R;

/**
 * Minimum music player. Playing the music that is already
 * playing does nothing; otherwise the player will start
 * it from the beginning.
 */
public class MusicPlayer {

    private static MusicPlayer instance;
    /**
     * -1 means no track is loaded; resumeMusic() then matches no case, so resuming after a stop
     * does nothing.
     */
    private int currentMusicId = -1;
    private MediaPlayer mediaPlayer;
    private boolean menuMusicEnabled = true;

    private MusicPlayer() {}

    /**
     * Synchronized with a second null check, so two threads that both pass the unsynchronized
     * check in getInstance still create only one instance.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
    }

    public static MusicPlayer getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Only gates later play and resume calls for the menu track; music already playing keeps
     * playing.
     */
    public void setMenuMusicEnabled(boolean enabled) {
        this.menuMusicEnabled = enabled;
    }

    public synchronized boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public synchronized boolean isPlaying(int rawMusicResId) {
        return currentMusicId == rawMusicResId && isPlaying();
    }

    public synchronized void playMusic(int rawMusicResId, Context context) {
        // Asking for the track that is already playing does nothing; a paused or different track
        // restarts from the beginning, and ids other than the three known tracks are ignored.
        if (rawMusicResId != currentMusicId || !isPlaying()) {
            switch (rawMusicResId) {
                case R.raw.gran_dictat_music:
                case R.raw.frase_defesta_music:
                    _playMusic(rawMusicResId, context);
                    break;
                case R.raw.game_music:
                    if (menuMusicEnabled) {
                        _playMusic(rawMusicResId, context);
                    }
                    break;
            }
        }
    }

    public synchronized void stopMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentMusicId = -1;
        }
    }

    public synchronized void pauseMusic() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public synchronized void resumeMusic() {
        switch (currentMusicId) {
            case R.raw.gran_dictat_music:
            case R.raw.frase_defesta_music:
                _resumeMusic();
                break;
            case R.raw.game_music:
                if (menuMusicEnabled) {
                    _resumeMusic();
                }
                break;
        }
    }

    /**
     * The id only decides whether the menu switch applies; the call resumes whatever player is
     * loaded, even if it holds another track.
     */
    public synchronized void resumeMusic(int rawMusicResId) {
        switch (rawMusicResId) {
            case R.raw.gran_dictat_music:
            case R.raw.frase_defesta_music:
                _resumeMusic();
                break;
            case R.raw.game_music:
                if (menuMusicEnabled) {
                    _resumeMusic();
                }
                break;
        }
    }

    public synchronized void releaseMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentMusicId = -1;
        }
    }


    protected synchronized void _resumeMusic() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                // Exceptions from start, such as a player in the wrong state, are printed and
                // swallowed so a resume never fails in the caller.
                try {
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Not synchronized itself; its only caller here, playMusic, holds the lock. stopMusic first
     * releases any old player, so the null check always builds a fresh player for the new track.
     */
    protected void _playMusic(int rawMusicResId, Context context) {
        stopMusic();
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, rawMusicResId);
            mediaPlayer.setLooping(true);
        }
        mediaPlayer.start();
        currentMusicId = rawMusicResId;
    }

    @Override
    protected void finalize() throws Throwable {
        releaseMusic();
        super.finalize();
    }
}
