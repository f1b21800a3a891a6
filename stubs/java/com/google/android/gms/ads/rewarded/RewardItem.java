// Stand-in for AdMob's reward (the ads SDK can't be had here).
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
}
