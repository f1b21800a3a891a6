package app.analysis;

import c.b.b.b.a.f_2;
import c.b.b.b.a.g_2;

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

            owner.adContainer.removeAllViews();
            owner.adContainer.addView(owner.adView);
	            
            // Initiate a generic request to load it with an ad
            f_2 adRequest = new f_2(new f_2.a_2());
            // The size is applied before the request call.
            g_2 adSize = owner.app.getAdSize();
            owner.adView.setAdSize(adSize);
            owner.adView.b(adRequest);
        }
    }
}
