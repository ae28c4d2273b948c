package com.mivorio.dev821064.app1036245;

/**
 * When InterstitialHelperBase runs the caller's action: before the show, right after it, on the
 * next resume, or on the next resume or stop.
 */
public final class LoadState {
    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_RESUME = 2;
    public static final int ON_RESUME_OR_STOP = 3;

    private LoadState() {
    }
}
