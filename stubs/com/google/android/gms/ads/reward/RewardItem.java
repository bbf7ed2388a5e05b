// Stand-in for the ad service (not served here).
package com.google.android.gms.ads.reward;

/**
 * Has no type or amount, unlike the real reward.
 */
public class RewardItem {
}
