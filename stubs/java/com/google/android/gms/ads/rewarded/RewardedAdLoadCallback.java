// Stand-in for AdMob's rewarded-ad load callback (the ads SDK can't be had here).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }
}
