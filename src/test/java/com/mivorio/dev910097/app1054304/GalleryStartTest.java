package com.mivorio.dev910097.app1054304;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryStartTest {
  @Test public void gallery223202StartsWithItsGrid() throws Exception {
    assertGrid(Robolectric.setupActivity(Gallery223202.class), "Gallery 1");
  }

  @Test public void gallery223226StartsWithItsGrid() throws Exception {
    assertGrid(Robolectric.setupActivity(Gallery223226.class), "Gallery 2");
  }

  private static void assertGrid(MivorioActivity activity, String title) throws Exception {
    assertEquals(title, activity.getSupportActionBar().getTitle().toString());
    RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
    assertEquals(3, recycler.getAdapter().getItemCount());
    assertEquals(3, recycler.getChildCount());
    for (int i = 0; i < 3; i++) {
      ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
      long deadline = System.currentTimeMillis() + 10000;
      while (thumbnail.getDrawable() == null && System.currentTimeMillis() < deadline) {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
      }
      Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
      assertNotNull(bitmap);
      assertEquals(64, bitmap.getWidth());
    }
  }
}
