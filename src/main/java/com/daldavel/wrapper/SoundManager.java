/*
 * Keeps one AudioClip per engine id, made from an asset on first use, plus a state for each id and
 * two slots for the background music and the effect now playing. Starting a clip in a slot stops
 * the clip that held that slot. Every method locks the singleton, so calls from several threads do
 * not interleave.
 */
package com.daldavel.wrapper;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

/**
 * Holds the AudioClips the engine plays, by id, with the one background music and the one effect
 * playing now.
 */
public class SoundManager {
	public static final int STATE_PLAYING	= 0;
	public static final int STATE_PAUSED	= 1;
	public static final int STATE_STOPPED	= 2;

	private static SoundManager soundManager = new SoundManager();

	private HashMap<Integer, AudioClip> clipList = new HashMap<Integer, AudioClip>();
	private HashMap<Integer, Integer> stateList = new HashMap<Integer, Integer>();
	private int currentBGM = -1;
	private int currentEffect = -1;

	private SoundManager() {
	}

	public static SoundManager getInstance() {
		return soundManager;
	}

	/**
	 * Called by the engine. The clip is made from the asset on first use; background music
	 * replaces the music playing before it, an effect the effect before it.
	 */
	public synchronized void SoundPlay(Context context, int id, String assetName, boolean bgm, boolean loop, float volume) {
		// A failed asset open logs and returns without caching anything, so the next call with
		// this id tries to open the asset again.
		AudioClip clip = clipList.get(id);
		if (clip == null) {
			try {
				clip = new AudioClip(context, context.getAssets().openFd(assetName));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			clipList.put(id, clip);
		}

		// Replaying the id already in the slot skips the stop and plays the same clip again. For
		// example, with music 3 playing, playing music 5 stops 3, marks it stopped and makes 5
		// current.
		if (GetCurrentPlaying(bgm) != id) {
			StopCurrent(bgm);
		}
		if (bgm) {
			currentBGM = id;
		} else {
			currentEffect = id;
		}

		if (loop) {
			clip.loop(volume);
		} else {
			clip.play(volume);
		}
		stateList.put(id, STATE_PLAYING);
	}

	public synchronized void StopCurrent(boolean bgm) {
		int id = GetCurrentPlaying(bgm);
		if (id == -1) {
			return;
		}
		// Only ids that already have a clip are ever made current, so this get always finds one.
		clipList.get(id).stop();
		stateList.put(id, STATE_STOPPED);
		if (bgm) {
			currentBGM = -1;
		} else {
			currentEffect = -1;
		}
	}

	public synchronized int GetCurrentPlaying(boolean bgm) {
		return bgm ? currentBGM : currentEffect;
	}

	/**
	 * 0 while the clip plays; an unknown id reads as stopped.
	 */
	public synchronized int GetCurrentState(int id) {
		Integer state = stateList.get(id);
		return (state == null) ? STATE_STOPPED : state;
	}

	public synchronized void SoundPause(int id) {
		AudioClip clip = clipList.get(id);
		if (clip != null) {
			clip.pause();
			stateList.put(id, STATE_PAUSED);
		}
	}

	public synchronized void SoundResume(int id) {
		AudioClip clip = clipList.get(id);
		if (clip != null) {
			clip.resume();
			stateList.put(id, STATE_PLAYING);
		}
	}
}
