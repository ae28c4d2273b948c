package com.mivorio.dev821064.app1036245;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device allows this app to do.
 */
public final class DeviceSupport {

    private DeviceSupport() {
    }

    /**
     * True where wallpapers are unsupported or not allowed for this app.
     */
    public static boolean isWallpaperDisabled() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported())
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed());
    }
}
