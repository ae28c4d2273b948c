/*
 * STAND-IN for the ad network SDK, which is a service this project does not rebuild. It serves no
 * ads: it becomes ready once the main looper runs after start-up, its banner is a plain view that
 * shows the word "Ad", and its interstitial never has an ad to show.
 */
package com.mivorio.dev821064.app1036245;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mivorio.dev821064.app1036245.ads.AdConfig;

final class AdNetwork {
    private static boolean ready;

    private AdNetwork() {
    }

    static void start(final Runnable onReady) {
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                onReady.run();
            }
        });
    }

    static boolean isReady() {
        return ready;
    }

    static View createBanner(Context context, AdConfig placement) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        return banner;
    }

    static InterstitialHelperBase createInterstitial() {
        return new Interstitial();
    }

    /**
     * An interstitial with no ad: the show fails, so the caller's action runs at once.
     */
    static final class Interstitial extends InterstitialHelperBase {
        @Override
        protected int getState() {
            return LoadState.AFTER_SHOW;
        }

        @Override
        protected void reset() {
        }

        @Override
        protected boolean isLoaded() {
            return false;
        }

        @Override
        protected boolean isReady() {
            return false;
        }

        @Override
        protected boolean showInternal() {
            return false;
        }

        @Override
        protected boolean tryShow(Activity activity) {
            return false;
        }
    }
}
