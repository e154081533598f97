// Stand-in for the Google Mobile Ads InterstitialAd, written for this project: it fetches and shows nothing.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {

    private InterstitialAd() {
    }

    /** Fetches nothing, so the callback is never called. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
    }

    /**
     * Shows nothing; the real call opens a full-screen ad.
     */
    public void show(Activity activity) {
    }
}
