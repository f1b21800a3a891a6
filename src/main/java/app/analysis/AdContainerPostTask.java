package app.analysis;

import com.google.android.gms.ads.AdRequest;

// Puts the banner into the ad container and loads it
public final class AdContainerPostTask implements Runnable {
    public final LatestFragment owner;

    public AdContainerPostTask(final LatestFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // adContainer is null once the view is destroyed before this task runs.
        if (owner.activity != null && owner.adContainer != null) {
            owner.adContainer.removeAllViews();
            owner.adContainer.addView(owner.bannerAdView);
            owner.bannerAdView.setAdSize(owner.app.getAdSize());
            owner.bannerAdView.loadAd(new AdRequest.Builder().build());
        }
    }
}
