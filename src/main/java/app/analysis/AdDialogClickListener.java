/*
 * Handles a dialog button click by showing the activity's loaded rewarded ad, if its ad state
 * holds one. The same ad state is passed to the reward callback. When no ad is loaded, the click
 * does nothing.
 */
package app.analysis;

import android.content.DialogInterface;

import com.google.android.gms.ads.rewarded.RewardedAd;

import net.wingchan.sadailylotto.MainActivity;

public final class AdDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AdState adState = activity.adState;
        RewardedAd rewardedAd = adState.rewardedAd;

        if (rewardedAd != null) {
            rewardedAd.show(activity, new RewardEarnedListener(adState));
        }
    }

    public AdDialogClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
