/*
 * Robolectric tests of the ad code. Each screen must get exactly one banner once the network's
 * posted work runs. Audio broadcasts must clear the pending flag only for Paused. A scripted
 * interstitial logs when the caller's action runs relative to its show and reset.
 */
package com.mivorio.dev821064.app1036245;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads glue: banners, the interstitial's rule, and the audio receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void eachScreenShowsOneBannerOnceTheNetworkIsReady() {
        for (Class<? extends MivorioActivity> type : List.of(Html156039.class, Html156050.class, Gallery218512_Content.class)) {
            AdLoader.start(RuntimeEnvironment.getApplication());
            ActivityController<? extends MivorioActivity> controller = Robolectric.buildActivity(type);
            // With the main looper paused, posted tasks wait, so the slot is checked after create
            // and before any of them runs.
            shadowOf(Looper.getMainLooper()).pause();
            LinearLayout slot = (LinearLayout) controller.create().get().findViewById(R.id.contentAdLayout);
            assertEquals(type.getSimpleName(), 0, slot.getChildCount());

            controller.start().resume().visible();
            // Running the queued tasks must leave one banner: the test network's TextView reading
            // Ad.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(type.getSimpleName(), 1, slot.getChildCount());
            assertEquals("Ad", ((TextView) slot.getChildAt(0)).getText().toString());
            // A later delayed-load call must not add a second banner.
            controller.get().onDelayedAdLoad();
            assertEquals(type.getSimpleName(), 1, slot.getChildCount());
        }
    }

    @Test
    public void onlyAPausedBroadcastClearsThePendingFlag() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        InterstitialHelperBase.pendingFlag = true;
        for (String state : new String[]{"Preparing", "Stopped", "Playing"}) {
            // sendBroadcastSync returns only after the receivers have run, so the flag can be
            // checked right away.
            manager.sendBroadcastSync(new Intent("").putExtra("", state));
            assertTrue(state, InterstitialHelperBase.pendingFlag);
        }
        manager.sendBroadcastSync(new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.pendingFlag);
    }

    @Test
    public void theActionRunsOnceBeforeOrAfterASuccessfulShow() {
        for (int state : new int[]{LoadState.BEFORE_SHOW, LoadState.AFTER_SHOW}) {
            final List<String> log = new ArrayList<String>();
            // Each pass installs a new scripted interstitial for one load state; it reports a
            // successful show and logs its steps.
            AdDisplay.interstitial = new ScriptedInterstitial(state, true, log);
            boolean shown = AdDisplay.interstitial.showWithCallback(new Runnable() {
                @Override
                public void run() {
                    log.add("action");
                }
            });
            assertTrue(shown);
            // BEFORE_SHOW runs the action before reset and show; AFTER_SHOW shows first, then runs
            // the action, then resets.
            assertEquals(state == LoadState.BEFORE_SHOW ? List.of("action", "reset", "show") : List.of("show", "action", "reset"), log);
        }
    }
}
