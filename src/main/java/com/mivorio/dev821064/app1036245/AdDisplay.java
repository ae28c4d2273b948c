package com.mivorio.dev821064.app1036245;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev821064.app1036245.ads.AdConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the ad network's banners into the screens and keeps its interstitial.
 */
public final class AdDisplay {
    static InterstitialHelperBase interstitial;

    /**
     * Screens that asked for a banner before the network was ready.
     */
    private static final List<Activity> waiting = new ArrayList<Activity>();

    private AdDisplay() {
    }

    /**
     * Puts the banner into the layout once. Until the network is ready the activity is kept, and
     * its onDelayedAdLoad() asks again.
     */
    public static void loadBannerAd(Activity activity, LinearLayout layout, AdConfig config) {
        if (layout == null) {
            return;
        }
        if (!AdNetwork.isReady()) {
            waiting.add(activity);
        } else if (layout.getChildCount() == 0) {
            layout.addView(AdNetwork.createBanner(activity, config));
        }
    }

    static void onNetworkReady() {
        for (Activity activity : waiting) {
            ((MivorioActivity) activity).onDelayedAdLoad();
        }
        waiting.clear();
    }

    /**
     * Gets the interstitial ready for the next show.
     */
    public static void onInterstitialDone() {
        interstitial.reset();
    }
}
