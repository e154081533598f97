// Stand-in for the Google Mobile Ads AdSize, written for this project: it just holds a width and height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private static final int BANNER_HEIGHT_DP = 50;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height is always 50 here; the real SDK picks it for the device.
        return new AdSize(width, BANNER_HEIGHT_DP);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
