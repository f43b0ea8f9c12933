package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper shadow names this Android 16 class in a method signature; SDK 35's
 * android-all lacks it, and WallpaperManager then fails to load. This empty class lets it load.
 */
public final class WallpaperDescription {
}
