/*
 * Answers every rewarded video request at once, on the caller's thread, by reporting through
 * WrapperUserDefined that the video for rewardNo closed without a reward.
 */
package com.daldavel.tinyfarm;

import com.daldavel.wrapper.WrapperUserDefined;

/**
 * Stand-in for the ad network's rewarded video, which is not part of this build: no video is
 * shown, and the engine hears at once that none was watched.
 */
public class RewardedVideo {
	private static RewardedVideo rewardedVideo = new RewardedVideo();

	private RewardedVideo() {
	}

	public static RewardedVideo getInstance() {
		return rewardedVideo;
	}

	public void showRewardedVideo(int rewardNo) {
		WrapperUserDefined.nativeCloseRewardedVideo(rewardNo, false);
	}
}
