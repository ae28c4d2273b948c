/*
 * Base for interstitial ad helpers that run a caller's action at a point in the show cycle chosen
 * by the subclass through getState. showWithCallback stores the action, runs it before showing
 * when the state is BEFORE_SHOW, and after showing when the show fails or the state is AFTER_SHOW.
 * ON_RESUME and ON_RESUME_OR_STOP states leave it pending for onResumeState or onStopState.
 * runPendingAction clears the action after running it, so one stored action runs at most once.
 */
package com.mivorio.dev821064.app1036245;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    boolean enabled = true;
    private Runnable pendingAction;

    static AudioServiceReceiver audioReceiver = null;
    static android.support.v4.content.LocalBroadcastManager broadcastManager = null;
    static boolean pendingFlag;
    static AudioItem pendingItem;
    static Context appContext;

    public InterstitialHelperBase() {
    }

    /**
     * Example: with state BEFORE_SHOW the action runs, then showInternal is still called. If it
     * returns false, runPendingAction finds nothing left, but AdDisplay.onInterstitialDone is
     * called a second time.
     */
    public final boolean showWithCallback(Runnable action) {
        this.pendingAction = action;

        if (this.getState() == LoadState.BEFORE_SHOW) {
            runPendingAction();

            AdDisplay.onInterstitialDone();
        }

        final boolean result = showInternal();

        if (!result || this.getState() == LoadState.AFTER_SHOW) {
            runPendingAction();

            AdDisplay.onInterstitialDone();
        }

        return result;
    }

    private void runPendingAction() {
        if (this.pendingAction != null) {
            // Cleared only after run returns, so an action that throws stays pending.
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    public String getUnitId() {
        return "developer_forgot_about_this_one";
    }

    protected void onAttach(Activity activity) {
    }

    protected void onDetach(Activity activity) {
    }

    protected void onReset() {
    }

    protected abstract int getState();

    protected final void onResumeState() {
        // AdDisplay.onInterstitialDone is called whatever the state, even when no action ran.
        if (this.getState() == LoadState.ON_RESUME || this.getState() == LoadState.ON_RESUME_OR_STOP)
            runPendingAction();

        AdDisplay.onInterstitialDone();
    }

    protected final void onStopState() {
        if (this.getState() == LoadState.ON_RESUME_OR_STOP)
            runPendingAction();

        AdDisplay.onInterstitialDone();
    }

    protected abstract void reset();

    protected abstract boolean isLoaded();

    protected abstract boolean isReady();

    protected abstract boolean showInternal();

    protected abstract boolean tryShow(Activity activity);

    public static class AudioServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("".equals(intent.getAction())) {
                    String playerState = intent.getStringExtra("");
                    AudioPlayer.PlayerState ps = AudioPlayer.PlayerState.valueOf(playerState);
                    switch (ps) {
                        case Preparing:
                            return;
                        case Stopped:
                            return;
                        case Playing:
                            return;
                        case Paused:
                            // Only the Paused state acts. When pendingFlag is set, the parcelable
                            // extra is stored as pendingItem and the flag is cleared, so only the
                            // first Paused broadcast after the flag is raised is kept.
                            if (InterstitialHelperBase.pendingFlag) {
                                InterstitialHelperBase.pendingItem = intent.getParcelableExtra("");
                                InterstitialHelperBase.pendingFlag = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
