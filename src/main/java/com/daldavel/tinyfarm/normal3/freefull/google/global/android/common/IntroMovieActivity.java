/*
 * Fills the screen with a VideoView that plays the raw intro resource. The end of the video and a
 * playback error both lead to stopMovie, which tells the engine and then closes the activity.
 */
package com.daldavel.tinyfarm.normal3.freefull.google.global.android.common;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.daldavel.wrapper.WrapperUserDefined;

/**
 * Plays the intro movie; the engine hears when it has ended or failed.
 */
public class IntroMovieActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				stopMovie();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stopMovie();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and calls no completion listener after it; stopMovie therefore runs
				// once.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro));
		videoView.start();
	}

	private void stopMovie() {
		WrapperUserDefined.nativeSetStopPlayingMovie();
		finish();
	}
}
