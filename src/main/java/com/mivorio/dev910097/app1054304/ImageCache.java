package com.mivorio.dev910097.app1054304;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the photos loaded from the assets, by asset path, for the grids and the pagers.
 */
public final class ImageCache {
  private static ImageCache instance;

  public static synchronized ImageCache getInstance(final Context context) {
    if (instance == null) instance = new ImageCache(context.getApplicationContext());
    return instance;
  }

  private final Context context;
  private final Map<String, BitmapDrawable> drawables = new HashMap<>();

  private ImageCache(final Context context) {
    this.context = context;
  }

  /**
   * Returns the cached drawable of the asset at once. Otherwise returns null and loads it with Glide;
   * the loaded drawable is cached and handed to the callback.
   */
  public BitmapDrawable getDrawable(
      final String assetPath,
      final ImageLoadCallback callback) {
    final BitmapDrawable cached = this.drawables.get(assetPath);
    if (cached != null) return cached;

    Glide.with(this.context)
        .load(Uri.parse("file:///android_asset/" + assetPath))
        .asBitmap()
        .into(new SimpleTarget<Bitmap>() {
          @Override public void onResourceReady(
              final Bitmap bitmap,
              final GlideAnimation<? super Bitmap> animation) {
            final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            drawables.put(assetPath, drawable);
            callback.onImageLoaded(drawable);
          }
        });
    return null;
  }
}
