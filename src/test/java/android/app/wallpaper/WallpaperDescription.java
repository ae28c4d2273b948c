package android.app.wallpaper;

/**
 * Test-host fix, not app code: Robolectric 4.18.1's wallpaper shadow names this Android 16 class
 * in a method signature, and SDK 35's framework jar lacks it, so WallpaperManager could not load
 * in tests. The class only needs to exist; nothing uses it.
 */
public final class WallpaperDescription {
}
