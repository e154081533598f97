// Stand-in for the Google Mobile Ads InterstitialAdLoadCallback, written for this project.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    /**
     * The real callback also has onAdFailedToLoad; this stub lacks it.
     */
    public void onAdLoaded(InterstitialAd ad) {
    }
}
