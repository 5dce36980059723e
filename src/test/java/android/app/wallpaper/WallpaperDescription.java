package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this class of Android 16 in its methods; on the
 * Android 15 runtime it is absent, and WallpaperManager cannot load without it. Never used.
 */
public final class WallpaperDescription {
}
