/*
 * Starts the given intent from the given activity, with nothing added to it.
 */
package com.mivorio.dev910097.app1054304;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
  private ActivityLauncher() {
  }

  public static void launch(
      final Activity activity,
      final Intent intent) {
    activity.startActivity(intent);
  }
}
