/*
 * Base activity that builds an InterstitialUtil for each screen when it is created, and answers
 * whether the device has a connected active network.
 */
package com.Evtezo.ClothColorChanger.Activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.Evtezo.ClothColorChanger.Utilies.InterstitialUtil;

/**
 * The screen all activities extend: it sets up the interstitial and tells whether the device is
 * online.
 */
public class BaseActivity extends AppCompatActivity {

    InterstitialUtil interstitialUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before any subclass's own onCreate body, so
        // interstitialUtil is always set by the time a subclass uses it; the ad load starts here.
        interstitialUtil = new InterstitialUtil(this);
    }

    public boolean checkInternet() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline, so
        // checkInternet returns false rather than throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
