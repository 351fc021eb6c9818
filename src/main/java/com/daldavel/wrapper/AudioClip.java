/*
 * Wraps one MediaPlayer as a sound that can be played once, looped, paused, resumed, stopped and
 * released. Clips built from a resource id or a Uri come already prepared. Clips built from a file
 * descriptor prepare asynchronously, and until then each control call is queued as a SavedEvent
 * and replayed in order by onPreparedListener. The flags mPlaying and mLoop record what the caller
 * asked for, apart from the player's own state, so pause, resume and stop can tell whether there
 * is anything to act on.
 */
package com.daldavel.wrapper;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Vector;

public class AudioClip {
	private MediaPlayer mPlayer;
	private boolean     mPlaying = false;
	private boolean     mLoop    = false;
	private boolean     mPrepared = false;
	private String      name = null;
	/**
	 * Queue, first in first out, of calls made before preparation finished; each entry holds which
	 * method was called and its volume argument, or 0 when the method takes none.
	 */
	private Vector<SavedEvent> savedEvent = new Vector<SavedEvent>();

	/**
	 * Codes stored in SavedEvent.method and matched by the switch in onPreparedListener, one for
	 * each method that can be replayed.
	 */
	private final int METHOD_CONSTANT_PLAY           = 0;
	private final int METHOD_CONSTANT_PLAY_WITH_VOL  = 1;
	private final int METHOD_CONSTANT_PAUSE          = 2;
	private final int METHOD_CONSTANT_RESUME         = 3;
	private final int METHOD_CONSTANT_STOP           = 4;
	private final int METHOD_CONSTANT_LOOP           = 5;
	private final int METHOD_CONSTANT_RELEASE        = 6;
	private final int METHOD_CONSTANT_SET_VOLUME     = 7;


	// ---------------------------------------------------------------------
	private class SavedEvent {
		public int method;
		public float value;
		public SavedEvent(int method, float value) {
			this.method = method;
			this.value  = value;
		}
	}
	
	// ---------------------------------------------------------------------
	// Replays the calls queued before the player finished preparing.
	private class onPreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// mPrepared must be set before draining: the replayed calls check it, and while it is
			// false each would append itself to the queue again, so the loop would never end.
			mPrepared = true;
			while (!savedEvent.isEmpty()) {
				// Removing from index 0 replays calls in the order they were made; for example
				// play followed by setVolume(0.5) ends with the sound playing at half volume.
				SavedEvent event = savedEvent.remove(0);
				float volume = event.value;
				switch (event.method) {
				case METHOD_CONSTANT_PLAY:
					play();
					break;
				case METHOD_CONSTANT_PLAY_WITH_VOL:
					play(volume);
					break;
				case METHOD_CONSTANT_PAUSE:
					pause();
					break;
				case METHOD_CONSTANT_RESUME:
					resume();
					break;
				case METHOD_CONSTANT_LOOP:
					loop(volume);
					break;
				case METHOD_CONSTANT_STOP:
					stop();
					break;
				case METHOD_CONSTANT_RELEASE:
					release();
					break;
				case METHOD_CONSTANT_SET_VOLUME:
					setVolume(volume);
					break;
				}
			}	
		}
	}

	// ---------------------------------------------------------------------
	public AudioClip(Context context, int resId)
	{
		name = context.getResources().getResourceName(resId);
		// MediaPlayer.create hands back a player that is already prepared.
		mPlayer = MediaPlayer.create(context, resId);
		mPrepared = true;
		// Every clip starts with looping on; play() and play(volume) turn it off, and loop() turns
		// it on again.
		mLoop = true;
		mPlayer.setLooping(mLoop);
	}

	// ---------------------------------------------------------------------
	public AudioClip(Context context, AssetFileDescriptor afd) {
		name = afd.toString();
		mPlayer = new MediaPlayer();
		boolean sourceSet = false;
		try {
			mPlayer.setDataSource(afd.getFileDescriptor(),
								  afd.getStartOffset(),
								  afd.getLength());
			mPlayer.setOnPreparedListener( new onPreparedListener() );
			// prepareAsync returns at once and leaves mPrepared false, so control calls queue
			// until onPrepared runs; sourceSet is reached only if none of the calls above threw.
			mPlayer.prepareAsync();
			sourceSet = true;
		}
		catch (IllegalArgumentException e) {
			// The file descriptor is invalid or the data source can not support seeking.
			e.printStackTrace();
		}
		catch (IllegalStateException e) {
			// MediaPlayer is not in Initialized state.
			e.printStackTrace();
		}
		catch (IOException e) {
			// The setDataSource method failed.
			e.printStackTrace();
		}
		// A player that failed to start preparing never will: it is released, and the clip counts
		// as prepared with no player, so later calls do nothing instead of queueing forever.
		if (!sourceSet) {
			mPrepared = true;
			release();
		}

		mLoop = true;
		if (mPlayer != null) {
			mPlayer.setLooping(mLoop);
		}
	}

	// ---------------------------------------------------------------------
	public AudioClip(Context context, Uri uri) {
		name = uri.toString();
		mPlayer = MediaPlayer.create(context, uri);
		mPrepared = true;
		mLoop = true;
		mPlayer.setLooping(mLoop);
	}

	// ---------------------------------------------------------------------
	public AudioClip(Context context, FileDescriptor fd) {
		// Same asynchronous setup as the AssetFileDescriptor constructor, but it reads the whole
		// descriptor instead of an offset and a length.
		name = fd.toString();
		
		mPlayer = new MediaPlayer(); 
		boolean sourceSet = false;
		try
		{
			mPlayer.setDataSource(fd);
			mPlayer.setOnPreparedListener( new onPreparedListener() );
			mPlayer.prepareAsync();
			sourceSet = true;
		}
		catch (IllegalArgumentException e) {
			// The file descriptor is invalid or the data source can not support seeking.
			e.printStackTrace();
		}
		catch (IllegalStateException e) {
			// MediaPlayer is not in Initialized state.
			e.printStackTrace();
		}
		catch (IOException e) {
			// The setDataSource method failed.
			e.printStackTrace();
		}
		if (!sourceSet) {
			mPrepared = true;
			release();
		}

		mLoop = true;
		if (mPlayer != null) {
			mPlayer.setLooping(mLoop);
		}
	}

	// ---------------------------------------------------------------------
	public synchronized void play() {
		// Before preparation the call is queued with a volume of 0, which play() ignores when it
		// is replayed.
		if (!mPrepared) {
			savedEvent.add(new SavedEvent(METHOD_CONSTANT_PLAY, 0f));
			return;
		}
		if (mPlayer == null) {
			return;
		}
		// Playing once turns looping off, so a clip that was looped before now stops at its end.
		mLoop = false;
		mPlayer.setLooping(mLoop);
		// Playing a clip that is still playing restarts it from the beginning rather than
		// starting it twice; a clip that has played to its end starts again.
		if (mPlaying && mPlayer.isPlaying()) {
			mPlayer.seekTo(0);
			return;
		}
		if (mPlayer != null) {
			mPlaying = true;
			if (!mPlayer.isPlaying()) {
				mPlayer.start();
			}
		}
	}
	
	// ---------------------------------------------------------------------
	public synchronized void play(float volume) {
		if (!mPrepared) {
			savedEvent.add(new SavedEvent(METHOD_CONSTANT_PLAY_WITH_VOL, volume));
			return;
		}
		if (mPlayer == null) {
			return;
		}
		mLoop = false;
		mPlayer.setLooping(mLoop);
		// Unlike play(), this rewinds whenever the clip is marked playing, even if the player has
		// already reached the end; the volume then goes to both channels before the player starts,
		// if it has to start.
		if (mPlaying) {
			mPlayer.seekTo(0);
		}
		if (mPlayer != null) {
			mPlaying = true;
			mPlayer.setVolume(volume, volume);
			if (!mPlayer.isPlaying()) {
				mPlayer.start();
			}
		}
	}

	// ---------------------------------------------------------------------
	public synchronized void pause() {
		if (!mPrepared) {
			savedEvent.add(new SavedEvent(METHOD_CONSTANT_PAUSE, 0f));
			return;
		}
		// mPlaying is cleared even when the player has already finished, so a later resume()
		// starts it again.
		if (mPlayer != null && mPlaying) {
			mPlaying = false;
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}
		}
	}

	// ---------------------------------------------------------------------
	public synchronized void resume() {
		if (!mPrepared) {
			savedEvent.add(new SavedEvent(METHOD_CONSTANT_RESUME, 0f));
			return;
		}
		// Resume applies mLoop again, so a clip started with loop() keeps looping and one started
		// with play() plays to its end.
		if (mPlayer != null && !mPlaying) {
			mPlaying = true;
			mPlayer.setLooping(mLoop);
			if (!mPlayer.isPlaying()) {
				mPlayer.start();
			}
		}
	}

	// ---------------------------------------------------------------------
	public synchronized void stop() {
		if (!mPrepared) {
			savedEvent.add(new SavedEvent(METHOD_CONSTANT_STOP, 0f));
			return;
		}
		// Rewinding before pausing makes the next resume or play start from the beginning; a clip
		// that has already finished is only marked as stopped. Any exception from the player is
		// caught and printed.
		try {
			mLoop = false;
			if (mPlaying) {
				mPlaying = false;
				if (mPlayer.isPlaying()) {
					mPlayer.seekTo(0);
					mPlayer.pause();
				}
			}			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------------
	public synchronized void loop(float volume) {
		if (!mPrepared) {
			savedEvent.add(new SavedEvent(METHOD_CONSTANT_LOOP, volume));
			return;
		}
		if (mPlayer == null) {
			return;
		}
		// Looping is set on both the player and mLoop, so a later pause and resume keeps it; the
		// volume goes to both channels, so 0.3 gives 0.3 left and right.
		mPlayer.setLooping(true);
		mLoop = true;
		mPlaying = true;
		mPlayer.setVolume(volume, volume);

		if (!mPlayer.isPlaying()) {
			mPlayer.start();
		}
	}

	// ---------------------------------------------------------------------
	public void release() {
		if (!mPrepared) {
			savedEvent.add(new SavedEvent(METHOD_CONSTANT_RELEASE, 0f));
			return;
		}
		// After release mPlayer is set to null, so the later calls that check it skip the released
		// player.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	// ---------------------------------------------------------------------
	public String getName() {
		return name;
	}
	
	// ---------------------------------------------------------------------
	public void setVolume(float left) {
		if (!mPrepared) {
			savedEvent.add(new SavedEvent(METHOD_CONSTANT_SET_VOLUME, left));
			return;
		}
		if (mPlayer != null) {
			mPlayer.setVolume(left, left);
		}
	}
}
