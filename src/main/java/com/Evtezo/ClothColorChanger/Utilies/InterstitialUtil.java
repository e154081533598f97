/*
 * Starts an interstitial ad load as soon as it is constructed, using the add_id string resource as
 * the ad unit, and keeps the ad once the load callback delivers it. showInterstitial does nothing
 * until then, so calls made earlier are skipped without notice.
 */
package com.Evtezo.ClothColorChanger.Utilies;

import android.app.Activity;

import com.Evtezo.ClothColorChanger.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads an interstitial ad for an activity and shows it once one has loaded.
 */
public class InterstitialUtil {
    private final Activity activity;
    private InterstitialAd interstitialAd;

    public InterstitialUtil(Activity activity) {
        this.activity = activity;
        InterstitialAd.load(activity, activity.getString(R.string.add_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Only a successful load sets the field; otherwise it stays null and
                        // showInterstitial shows nothing.
                        interstitialAd = ad;
                    }
                });
    }

    public void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }
}
