// Stand-in for the Google Mobile Ads AdView, written for this project: it fetches and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty, zero-height view; loadAd does nothing (no network). */
public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        // Ads are not part of this build: nothing is fetched or shown.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 0 tall, unlike a real banner, which takes the ad's height.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
