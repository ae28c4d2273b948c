package com.mivorio.dev821064.app1036245;

import android.app.Application;

/**
 * The application. Code without a context of its own reaches strings and services through
 * getInstance().
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    /**
     * Returns the running instance.
     */
    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AdLoader.start(this);
    }
}
