/*
 * Drives the two gallery grid screens under Robolectric: taps, long presses, sharing, the
 * thumbnail cache and teardown. Each test runs once per screen through a shared helper. A shadow
 * of Resources blanks the second photo_files entry, so the screens' handling of an empty photo can
 * be checked.
 */
package com.mivorio.dev910097.app1054304;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {
  /**
   * Asset paths of the photos at positions 1 and 2 in the two galleries; assertShare expects the
   * shared URI to end with them.
   */
  private static final String PHOTO_2_223202 = "Gallery223202/gallery_1054304_910097_223202/photo_2.jpg";
  private static final String PHOTO_3_223226 = "Gallery223226/gallery_1054304_910097_223226/photo_3.jpg";

  @Test public void tapOpensPhotoInPager223202() {
    assertTapOpens(Gallery223202.class, Gallery223202_Content.class);
  }

  @Test public void tapOpensPhotoInPager223226() {
    assertTapOpens(Gallery223226.class, Gallery223226_Content.class);
  }

  @Test public void longPressMenu223202() {
    assertLongPressMenu(Gallery223202.class);
  }

  @Test public void longPressMenu223226() {
    assertLongPressMenu(Gallery223226.class);
  }

  @Test public void shareFromLongPress223202() throws Exception {
    assertShare(Gallery223202.class, 1, PHOTO_2_223202);
  }

  @Test public void shareFromLongPress223226() throws Exception {
    assertShare(Gallery223226.class, 2, PHOTO_3_223226);
  }

  @Config(shadows = EmptySecondPhoto.class)
  @Test public void emptyPhotoEntryOffersNothing223226() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Activity activity = Robolectric.setupActivity(Gallery223226.class);
    // With the storage permission granted, Share (item 1) and then Set as wallpaper (item 0) on
    // the blank cell must start no activity.
    shadowOf(AppTestSupport.longPress(cell(activity, 1))).clickOnItem(1);
    shadowOf(AppTestSupport.longPress(cell(activity, 1))).clickOnItem(0);
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test public void secondBindIsServedFromCache223202() throws Exception {
    assertCachedOnSecondBind(Gallery223202.class);
  }

  @Test public void secondBindIsServedFromCache223226() throws Exception {
    assertCachedOnSecondBind(Gallery223226.class);
  }

  @Test public void leavingTheScreenDropsTheAdapter() {
    ActivityController<Gallery223202> controller = Robolectric.buildActivity(Gallery223202.class).setup();
    RecyclerView recycler = (RecyclerView) controller.get().findViewById(R.id.recycler);
    // After pause, stop and destroy, the RecyclerView that is still referenced here must have no
    // adapter attached.
    controller.pause().stop().destroy();
    assertNull(recycler.getAdapter());
  }

  private static void assertTapOpens(Class<? extends Activity> grid, Class<? extends Activity> pager) {
    Activity activity = Robolectric.setupActivity(grid);
    // Tapping the third cell (position 2) must start the pager screen with index_position 2 in its
    // extras.
    cell(activity, 2).performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(pager.getName(), started.getComponent().getClassName());
    assertEquals(2, started.getIntExtra("index_position", -1));
  }

  private static void assertLongPressMenu(Class<? extends Activity> grid) {
    AlertDialog menu = AppTestSupport.longPress(cell(Robolectric.setupActivity(grid), 1));
    assertEquals("Photo", shadowOf(menu).getTitle().toString());
    ListAdapter items = menu.getListView().getAdapter();
    // The menu titled Photo has exactly two items, both with item id 1, told apart by group id: 1
    // for Set as wallpaper, 3 for Share.
    assertEquals(2, items.getCount());
    assertItem(items, 0, 1, "Set as wallpaper");
    assertItem(items, 1, 3, "Share");
  }

  private static void assertItem(ListAdapter items, int index, int group, String title) {
    MenuItem item = (MenuItem) items.getItem(index);
    assertEquals(group, item.getGroupId());
    assertEquals(1, item.getItemId());
    assertEquals(title, item.getTitle().toString());
  }

  private static void assertShare(Class<? extends Activity> grid, int position, String assetPath)
      throws Exception {
    Activity activity = Robolectric.setupActivity(grid);
    // Item 1 of the long-press menu is Share; the chooser wraps an ACTION_SEND whose stream is the
    // FileAssetProvider URI of the asset path, and reading that URI yields the asset's bytes.
    shadowOf(AppTestSupport.longPress(cell(activity, position))).clickOnItem(1);
    Intent send = AppTestSupport.chosenIntent(activity);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpeg", send.getType());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals(
        "content://com.mivorio.dev910097.app1054304.provider.FileAssetProvider/" + assetPath,
        stream.toString());
    assertArrayEquals(AppTestSupport.asset(assetPath),
        AppTestSupport.read(activity.getContentResolver().openInputStream(stream)));
  }

  private static void assertCachedOnSecondBind(Class<? extends Activity> grid) throws Exception {
    ImageView first = thumbnail(Robolectric.setupActivity(grid));
    Bitmap loaded = AppTestSupport.awaitDrawable(first).getBitmap();
    // Decoded as GlideConfiguration asks, not in Glide's default RGB_565.
    assertEquals(Bitmap.Config.ARGB_8888, loaded.getConfig());

    // A second screen binds the same path after the first load has filled ImageCache. assertSame
    // and the null tag show that the drawable came straight from the cache, not from a new Glide
    // load, since no waiting is done here.
    ImageView second = thumbnail(Robolectric.setupActivity(grid));
    assertSame(first.getDrawable(), second.getDrawable());
    assertNull(second.getTag());
  }

  private static ImageView thumbnail(Activity activity) {
    return (ImageView) cell(activity, 0).findViewById(R.id.thumbnail);
  }

  private static android.view.View cell(Activity activity, int position) {
    // A child index equals the adapter position only while the list sits at its top, as it does
    // right after setup.
    return ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(position);
  }

  /** Resources whose photo_files arrays hold an empty entry, as a resource string, at position 1. */
  @Implements(Resources.class)
  public static class EmptySecondPhoto extends ShadowResources {
    @RealObject private Resources real;

    @Implementation
    protected String[] getStringArray(int id) {
      // Reads the real texts and turns each into a String, so every array keeps its resource
      // values; only the two photo_files arrays, one per gallery, are changed.
      CharSequence[] texts = real.getTextArray(id);
      String[] strings = new String[texts.length];
      for (int i = 0; i < texts.length; i++) strings[i] = texts[i].toString();
      if (id == R.array.Gallery223202_photo_files || id == R.array.Gallery223226_photo_files) {
        strings[1] = new String();
      }
      return strings;
    }
  }
}
