/*
 * Gives InterstitialHelperBase fixed answers: getState returns the state passed to the
 * constructor, and isLoaded, isReady, showInternal and tryShow all return the single shows flag.
 * Because tryShow goes through showInternal, every show attempt and every reset adds its word to
 * the shared log in call order, so a test can compare the sequence.
 */
package com.mivorio.dev821064.app1036245;

import android.app.Activity;

import java.util.List;

/**
 * For tests: an interstitial with a given state and show result, that writes "show" and "reset"
 * into a log.
 */
final class ScriptedInterstitial extends InterstitialHelperBase {
    private final int state;
    private final boolean shows;
    private final List<String> log;

    ScriptedInterstitial(int state, boolean shows, List<String> log) {
        this.state = state;
        this.shows = shows;
        this.log = log;
    }

    @Override
    protected int getState() {
        return state;
    }

    @Override
    protected void reset() {
        log.add("reset");
    }

    @Override
    protected boolean isLoaded() {
        return shows;
    }

    @Override
    protected boolean isReady() {
        return shows;
    }

    @Override
    protected boolean showInternal() {
        log.add("show");
        return shows;
    }

    @Override
    protected boolean tryShow(Activity activity) {
        return showInternal();
    }
}
