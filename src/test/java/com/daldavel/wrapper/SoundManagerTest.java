/*
 * Checks AudioClip and SoundManager against Robolectric's shadowed MediaPlayer. A media-info
 * provider fixes each source's length and preparation delay, and idling the main looper delivers
 * the player's callbacks. The helpers use reflection: player reads a clip's private mPlayer, and
 * clip reads one entry of SoundManager's private clipList, so the asserts can check the actual
 * player state. The first test takes one clip through queued calls, pause, resume, stop, loop and
 * release. The second checks replay after completion and calls made after release. The third
 * checks that SoundManager keeps one current music and one current effect.
 */
package com.daldavel.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** AudioClip and SoundManager. */
public class SoundManagerTest extends GameTestBase {
	/** The asset the clips are read from; its bytes do not matter to the shadowed player. */
	static final String CLIP = "common/NoticeImage/imgNotice_Close.png";

	/**
	 * Reads the private mPlayer field so the shadow can report the player's state; if the field is
	 * renamed, getDeclaredField throws NoSuchFieldException.
	 */
	static MediaPlayer player(AudioClip clip) throws Exception {
		Field field = AudioClip.class.getDeclaredField("mPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(clip);
	}

	/**
	 * Looks the clip up by id in the private clipList map; an id never played gives null, and
	 * passing that to player ends in a NullPointerException from Field.get.
	 */
	static AudioClip clip(SoundManager sound, int id) throws Exception {
		Field field = SoundManager.class.getDeclaredField("clipList");
		field.setAccessible(true);
		return ((java.util.Map<Integer, AudioClip>) field.get(sound)).get(id);
	}

	/** Plays bgm as looping music and effect as an effect, both prepared. */
	static SoundManager playing(Context context, int bgm, int effect) {
		// MediaInfo(1000, 0) gives every data source a 1000 ms length and no preparation delay, so
		// one idle of the main looper finishes preparing both clips.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
		SoundManager sound = SoundManager.getInstance();
		sound.SoundPlay(context, bgm, CLIP, true, true, 1f);
		sound.SoundPlay(context, effect, CLIP, false, false, 1f);
		shadowOf(Looper.getMainLooper()).idle();
		return sound;
	}

	@Test
	public void callsBeforePreparationAreQueuedThenPlayPauseResumeStopAndLoop() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
		File file = File.createTempFile("clip", ".ogg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[64]);
		}
		AssetFileDescriptor afd = new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
		AudioClip clip = new AudioClip(RuntimeEnvironment.getApplication(), afd);
		MediaPlayer player = player(clip);

		// Both calls arrive while the player is still preparing; the asserts show they are held
		// and applied once preparation ends, which leaves the clip paused rather than playing.
		clip.play(0.5f);
		clip.pause();
		assertEquals(State.PREPARING, shadowOf(player).getState());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.PAUSED, shadowOf(player).getState());
		assertFalse(player.isLooping());

		clip.resume();
		assertTrue(player.isPlaying());
		clip.stop();
		assertFalse(player.isPlaying());
		// Stop also rewinds the clip, since the position reads 0 afterwards.
		assertEquals(0, player.getCurrentPosition());
		clip.loop(1f);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		clip.release();
		assertEquals(State.END, shadowOf(player).getState());
	}

	@Test
	public void clipsMadeByCreatePlayAgainAfterTheirEndAndIgnoreCallsAfterRelease() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
		AudioClip clip = new AudioClip(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/clip.ogg"));
		MediaPlayer player = player(clip);
		clip.play();
		assertTrue(player.isPlaying());
		// Two seconds of looper time outlast the 1000 ms length set above, so the clip has
		// finished before play is called again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(player.isPlaying());
		clip.play();
		assertTrue(player.isPlaying());

		// After release the player is in END, and the three calls that follow must leave it there
		// rather than revive it.
		clip.release();
		clip.play();
		clip.play(1f);
		clip.loop(1f);
		assertEquals(State.END, shadowOf(player).getState());
	}

	@Test
	public void soundManagerKeepsOneMusicAndOneEffect() throws Exception {
		SoundManager sound = playing(RuntimeEnvironment.getApplication(), 100, 101);
		// GetCurrentPlaying(true) answers with the music slot and false with the effect slot,
		// matching ids 100 and 101 as playing started them.
		assertEquals(100, sound.GetCurrentPlaying(true));
		assertEquals(101, sound.GetCurrentPlaying(false));
		assertTrue(player(clip(sound, 100)).isLooping());
		assertTrue(player(clip(sound, 101)).isPlaying());

		// new music stops the music before it
		sound.SoundPlay(RuntimeEnvironment.getApplication(), 102, CLIP, true, true, 1f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(102, sound.GetCurrentPlaying(true));
		assertFalse(player(clip(sound, 100)).isPlaying());
		assertEquals(SoundManager.STATE_STOPPED, sound.GetCurrentState(100));

		sound.SoundPause(102);
		assertFalse(player(clip(sound, 102)).isPlaying());
		sound.SoundResume(102);
		assertTrue(player(clip(sound, 102)).isPlaying());

		sound.StopCurrent(false);
		// With the effect stopped its slot reads -1, and GetCurrentState(-1) reports STATE_STOPPED
		// for that empty id.
		assertEquals(-1, sound.GetCurrentPlaying(false));
		assertFalse(player(clip(sound, 101)).isPlaying());
		assertEquals(SoundManager.STATE_STOPPED, sound.GetCurrentState(-1));
	}
}
