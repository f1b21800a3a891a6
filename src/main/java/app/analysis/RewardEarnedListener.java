package app.analysis;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

/** Records the time of an earned reward in prefs and drops the ad that was used. */
public final class RewardEarnedListener implements OnUserEarnedRewardListener {
    public static final String REWARD_TIME = "rewardTime";
    public final AdState adState;

    @Override
    public final void onUserEarnedReward(RewardItem rewardItem) {
        adState.activity.prefs.edit().putLong(REWARD_TIME, System.currentTimeMillis()).apply();
        adState.rewardedAd = null;
    }

    public RewardEarnedListener(AdState adState) {
        this.adState = adState;
    }
}
