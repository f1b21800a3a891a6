package app.analysis;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import net.wingchan.sadailylotto.MainActivity;
import net.wingchan.sadailylotto.R;

/** Loads the rewarded ad that the options menu offers, and keeps it until it is shown. */
public final class AdState extends RewardedAdLoadCallback {
    public final MainActivity activity;
    public RewardedAd rewardedAd;

    public AdState(MainActivity mainActivity) {
        this.activity = mainActivity;
        RewardedAd.load(mainActivity, mainActivity.getString(R.string.AdMob_rewarded_ID),
                new AdRequest.Builder().build(), this);
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {
        this.rewardedAd = ad;
    }
}
