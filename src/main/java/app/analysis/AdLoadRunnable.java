package app.analysis;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

// Loads the banner ad into the ad container
public final class AdLoadRunnable implements Runnable {
    public final DrawFragment owner;

    public AdLoadRunnable(final DrawFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Does nothing once the owner's activity is cleared, so a post that runs after teardown is
        // skipped.
        if (owner.activity != null) {
            owner.adContainer.removeAllViews();
            owner.adContainer.addView(owner.adView);

            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder().build();
            // The size is applied before the request call.
            AdSize adSize = owner.app.getAdSize();
            owner.adView.setAdSize(adSize);
            owner.adView.loadAd(adRequest);
        }
    }
}
