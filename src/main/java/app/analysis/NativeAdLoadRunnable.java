package app.analysis;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

// Loads a native ad for the unit id and shows it in the fragment's native ad container
public final class NativeAdLoadRunnable implements Runnable, NativeAd.OnNativeAdLoadedListener {
    public final DrawFragment owner;
    public final String adUnitId;

    public NativeAdLoadRunnable(final DrawFragment owner, final String adUnitId) {
        this.owner = owner;
        this.adUnitId = adUnitId;
    }

    @Override
    public final void run() {
        if (owner.activity != null) {
            new AdLoader.Builder(owner.activity, adUnitId).forNativeAd(this).build()
                    .loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        // An ad that arrives after the fragment is gone is released at once.
        if (owner.activity == null) {
            nativeAd.destroy();
            return;
        }
        if (owner.nativeAd != null) {
            owner.nativeAd.destroy();
        }
        owner.nativeAd = nativeAd;
        NativeAdView adView = new NativeAdView(owner.activity);
        adView.setNativeAd(nativeAd);
        owner.nativeAdContainer.removeAllViews();
        owner.nativeAdContainer.addView(adView);
    }
}
