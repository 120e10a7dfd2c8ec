/*
 * Starts each gallery grid screen and checks its action bar title, that all three photos are in
 * the adapter and laid out, and that each thumbnail decodes to a bitmap 64 pixels wide once Glide
 * delivers it.
 */
package com.mivorio.dev910097.app1054304;

import static org.junit.Assert.assertEquals;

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
    // All three items must be laid out as children, not just counted by the adapter.
    assertEquals(3, recycler.getChildCount());
    for (int i = 0; i < 3; i++) {
      ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
      assertEquals(64, AppTestSupport.awaitDrawable(thumbnail).getBitmap().getWidth());
    }
  }
}
