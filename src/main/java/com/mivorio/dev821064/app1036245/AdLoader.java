/*
 * Sets the ad network up at application start: it makes the interstitial that AdDisplay holds,
 * registers the audio broadcast receiver once with the local broadcast manager, and starts the
 * network with a callback that hands waiting screens their banners. getThemeId reads a screen's
 * theme from the package manager.
 */
package com.mivorio.dev821064.app1036245;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Starts the ad network and tells the ads which theme a screen has.
 */
public final class AdLoader {

    private AdLoader() {
    }

    static void start(Application application) {
        AdDisplay.interstitial = AdNetwork.createInterstitial();
        // The null check keeps a repeated start() from registering a second receiver, though the
        // interstitial above is still replaced on each call.
        if (InterstitialHelperBase.audioReceiver == null) {
            InterstitialHelperBase.appContext = application.getApplicationContext();
            InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(InterstitialHelperBase.appContext);
            InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
            InterstitialHelperBase.broadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
        }
        AdNetwork.start(new Runnable() {
            @Override
            public void run() {
                AdDisplay.onNetworkReady();
            }
        });
    }

    /**
     * The activity's theme resource id, so that the ads match the screen.
     */
    public static int getThemeId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // 0 is the null resource id on Android, so callers get no theme rather than an
            // exception.
            return 0;
        }
    }
}
