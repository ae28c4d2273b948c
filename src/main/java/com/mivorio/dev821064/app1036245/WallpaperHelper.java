package com.mivorio.dev821064.app1036245;

import android.app.Activity;
import android.content.Intent;

/**
 * The ways to a wallpaper besides the ATTACH_DATA chooser.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /**
     * Whether a photo must go through the chooser even below API 9.
     */
    public static boolean useIntent() {
        return false;
    }

    /**
     * Whether the system's wallpaper picker can stand in when no app takes ATTACH_DATA.
     */
    public static boolean hasMissingActivityHandler() {
        return pickerIntent().resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void handleMissingActivity(Activity activity) {
        activity.startActivity(pickerIntent());
    }

    private static Intent pickerIntent() {
        return new Intent(Intent.ACTION_SET_WALLPAPER);
    }
}
