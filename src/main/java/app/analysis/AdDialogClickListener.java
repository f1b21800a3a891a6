package app.analysis;

import android.content.DialogInterface;

import net.wingchan.sadailylotto.MainActivity;

public final class AdDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity = this.activity;
        AdState adManager = mainActivity.adState;
        com.google.android.gms.ads.rewarded.RewardedAd rewardedAd = adManager.rewardedAd;

        if (rewardedAd != null) {
            rewardedAd.show(mainActivity, new AdShowRunnable(adManager));
        }
    }

    public AdDialogClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
