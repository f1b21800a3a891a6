package app.analysis;

import com.google.android.gms.ads.AdRequest;

// Loads the banner that the fragment has put into its ad container
public final class HotCoolAdLoader implements Runnable {
    public final HotCoolFragment owner;

    public HotCoolAdLoader(final HotCoolFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.activity != null) {
            owner.adView.setAdSize(owner.app.getAdSize());
            owner.adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
