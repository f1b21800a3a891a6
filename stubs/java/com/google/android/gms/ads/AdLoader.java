// Stand-in for AdMob's native-ad loader (the ads SDK can't be had here): a load ends with no ad,
// as when offline.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    public static class Builder {
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }

    public void loadAd(AdRequest request) {
    }
}
