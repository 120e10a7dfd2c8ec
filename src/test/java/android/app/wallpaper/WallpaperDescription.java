package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in
 * its method signatures, and the SDK 35 runtime that the tests run on has no such class, so
 * WallpaperManager could not load at all. Nothing uses it.
 */
public final class WallpaperDescription {
}
