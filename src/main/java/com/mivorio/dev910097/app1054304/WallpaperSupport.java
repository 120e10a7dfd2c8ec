package com.mivorio.dev910097.app1054304;

import android.content.Context;
import android.content.Intent;

public final class WallpaperSupport {
  private WallpaperSupport() {
  }

  /**
   * True when some activity takes an image through ACTION_ATTACH_DATA ("set as").
   */
  public static boolean isAttachDataSupported() {
    return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
  }

  /**
   * True when some activity opens the system wallpaper settings.
   */
  public static boolean canOpenSettings() {
    return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
  }

  public static void openSettings(final Context context) {
    context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
  }

  private static boolean isHandled(final Intent intent) {
    return !MivorioApplication.getInstance().getPackageManager()
        .queryIntentActivities(intent, 0).isEmpty();
  }
}
