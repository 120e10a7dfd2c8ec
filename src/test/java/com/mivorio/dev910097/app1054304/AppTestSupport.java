package com.mivorio.dev910097.app1054304;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Helpers shared by the tests: waiting for Glide, long presses, started intents, asset bytes. */
final class AppTestSupport {
  private AppTestSupport() {
  }

  /** Idles the main looper until Glide has delivered the view's photo, for ten seconds at most. */
  static BitmapDrawable awaitDrawable(ImageView view) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10000;
    while (view.getDrawable() == null && System.currentTimeMillis() < deadline) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertNotNull("photo loaded", view.getDrawable());
    return (BitmapDrawable) view.getDrawable();
  }

  /** Long-presses the view and returns the context menu dialog that it opens. */
  static AlertDialog longPress(View view) {
    ShadowDialog.reset();
    view.performLongClick();
    shadowOf(Looper.getMainLooper()).idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertNotNull("context menu shown", dialog);
    return (AlertDialog) dialog;
  }

  /** The intent inside the chooser that the activity started last. */
  static Intent chosenIntent(Activity activity) {
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertNotNull("chooser started", chooser);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  static byte[] read(InputStream in) throws IOException {
    try (InputStream stream = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
      return out.toByteArray();
    }
  }

  static byte[] asset(String path) throws IOException {
    return read(RuntimeEnvironment.getApplication().getAssets().open(path));
  }
}
