package com.mivorio.dev910097.app1054304;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Shows a loaded photo in its view, unless the view has been bound to another path in the
 * meantime: the view's tag holds the path it still waits for.
 */
public class ImageLoadCallback {
  private final ImageView view;
  private final String path;

  public ImageLoadCallback(
      final ImageView view,
      final String path) {
    this.view = view;
    this.path = path;
  }

  public void onImageLoaded(final BitmapDrawable drawable) {
    if (this.path.equals(this.view.getTag())) {
      this.view.setImageDrawable(drawable);
      this.view.setTag(null);
    }
  }
}
