// Stand-in for AdMob's banner size (the ads SDK can't be had here): a width and height in dp.
package com.google.android.gms.ads;

public final class AdSize {
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
