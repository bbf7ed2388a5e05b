// Stand-in for the ad service (not served here): an ad loads a second later and a shown ad plays
// at once to its end and rewards, each on the main looper, never inside loadAd() or show().
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		// The ad unit and request are ignored, and loading always succeeds without calling
		// onRewardedVideoAdFailedToLoad, whereas a real load can fail.
		handler.postDelayed(() -> {
			loaded = true;
			listener.onRewardedVideoAdLoaded();
		}, 1000);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		// Never calls onRewardedVideoAdLeftApplication, and no user has to watch, unlike a real
		// ad.
		handler.post(() -> {
			listener.onRewardedVideoAdOpened();
			listener.onRewardedVideoStarted();
			listener.onRewardedVideoCompleted();
			listener.onRewarded(new RewardItem());
			listener.onRewardedVideoAdClosed();
		});
	}

	/**
	 * resume and pause are empty here; the real ones resume and pause the ad.
	 */
	public void resume(Context context) {
	}

	public void pause(Context context) {
	}

	public void destroy(Context context) {
		handler.removeCallbacksAndMessages(null);
	}
}
