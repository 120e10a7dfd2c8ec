package com.mivorio.dev910097.app1054304;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev910097.app1054304.ads.AdPlacement;

/**
 * Stand-in for the ad service, which is not part of this program: it loads no ad and hides the
 * screen's ad container.
 */
public final class AdLoader {
  private AdLoader() {
  }

  public static void loadAd(
      final Activity activity,
      final LinearLayout container,
      final AdPlacement placement) {
    if (container != null) container.setVisibility(View.GONE);
  }
}
