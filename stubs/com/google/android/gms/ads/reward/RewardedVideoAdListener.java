// Stand-in for the ad service (not served here).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
	void onRewarded(RewardItem reward);
	void onRewardedVideoAdClosed();
	void onRewardedVideoAdLoaded();
	void onRewardedVideoAdOpened();
	void onRewardedVideoStarted();
	void onRewardedVideoAdFailedToLoad(int errorCode);
	void onRewardedVideoAdLeftApplication();
	void onRewardedVideoCompleted();
}
