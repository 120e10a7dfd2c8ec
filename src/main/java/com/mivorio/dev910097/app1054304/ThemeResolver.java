package com.mivorio.dev910097.app1054304;

import android.app.Activity;
import android.content.pm.PackageManager;

public final class ThemeResolver {
  private ThemeResolver() {
  }

  /**
   * The theme resource id of the activity as its manifest entry gives it, or 0 when none is found.
   */
  public static int resolveId(final Activity activity) {
    try {
      return activity.getPackageManager()
          .getActivityInfo(activity.getComponentName(), 0)
          .getThemeResource();
    } catch (final PackageManager.NameNotFoundException e) {
      return 0;
    }
  }
}
