package com.mivorio.dev910097.app1054304;

import android.app.WallpaperManager;
import android.os.Build;

public final class DeviceCapabilities {
  private DeviceCapabilities() {
  }

  /**
   * True when this device reports that a wallpaper cannot be set: not supported (API 23 on), or not
   * allowed for this user (API 24 on).
   */
  public static boolean disallowsWallpaper() {
    final WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported()) return true;
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed();
  }
}
