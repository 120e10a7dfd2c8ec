/*
 * Drives the two pager screens under Robolectric: the starting page from the index_position extra,
 * the caption toggle and its survival across recreation, the options and long-press menus, and
 * sharing. Each test runs once per screen through a helper that builds the activity, with the
 * extra added only when a position is given. A page is inspected through the view of the
 * PhotoViewerFragment that the adapter's instantiateItem returns. Sharing is checked by reading
 * the sent content URI back and comparing it with the asset's bytes. Two tests make sharing
 * impossible and expect no started activity.
 */
package com.mivorio.dev910097.app1054304;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {
  private static final String FOLDER_223202 = "Gallery223202/gallery_1054304_910097_223202/";
  private static final String FOLDER_223226 = "Gallery223226/gallery_1054304_910097_223226/";

  @Before public void forgetFileProviderRoots() {
    // FileProvider keeps its roots in a static cache, and each test has a files folder of its own.
    ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
  }

  @Test public void opensOnTheGivenPage223202() throws Exception {
    assertOpensOnGivenPage(Gallery223202_Content.class, FOLDER_223202, "Blue", "A blue photo");
  }

  @Test public void opensOnTheGivenPage223226() throws Exception {
    assertOpensOnGivenPage(Gallery223226_Content.class, FOLDER_223226, "Orange", "An orange photo");
  }

  @Test public void captionsToggleOnEveryPage223202() {
    assertCaptionsToggle(Gallery223202_Content.class);
  }

  @Test public void captionsToggleOnEveryPage223226() {
    assertCaptionsToggle(Gallery223226_Content.class);
  }

  @Test public void captionStateSurvivesRecreation223202() throws Exception {
    assertCaptionStateSurvivesRecreation(Gallery223202_Content.class, FOLDER_223202, "Red");
  }

  @Test public void captionStateSurvivesRecreation223226() throws Exception {
    assertCaptionStateSurvivesRecreation(Gallery223226_Content.class, FOLDER_223226, "Yellow");
  }

  @Test public void optionsMenu223202() throws Exception {
    assertOptionsMenu(Gallery223202_Content.class, FOLDER_223202);
  }

  @Test public void optionsMenu223226() throws Exception {
    assertOptionsMenu(Gallery223226_Content.class, FOLDER_223226);
  }

  @Test public void longPressMenuSharesCurrentPhoto223202() throws Exception {
    assertLongPressShares(Gallery223202_Content.class, FOLDER_223202);
  }

  @Test public void longPressMenuSharesCurrentPhoto223226() throws Exception {
    assertLongPressShares(Gallery223226_Content.class, FOLDER_223226);
  }

  @Test public void failedCopySharesNothing223202() throws Exception {
    assertFailedCopySharesNothing(Gallery223202_Content.class);
  }

  @Test public void failedCopySharesNothing223226() throws Exception {
    assertFailedCopySharesNothing(Gallery223226_Content.class);
  }

  /**
   * The shadow from GalleryGridTest blanks photo_files entry 1, the page these tests open.
   */
  @Config(shadows = GalleryGridTest.EmptySecondPhoto.class)
  @Test public void emptyPhotoEntryOffersNothing223202() {
    assertEmptyEntryOffersNothing(Gallery223202_Content.class);
  }

  @Config(shadows = GalleryGridTest.EmptySecondPhoto.class)
  @Test public void emptyPhotoEntryOffersNothing223226() {
    assertEmptyEntryOffersNothing(Gallery223226_Content.class);
  }

  private static ActivityController<? extends MivorioActivity> start(
      Class<? extends MivorioActivity> screen, int position) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
    // A negative position leaves the extra out, so the default page can be checked.
    if (position >= 0) intent.putExtra("index_position", position);
    return Robolectric.buildActivity(screen, intent).setup();
  }

  private static ViewPager pager(MivorioActivity activity) {
    return (ViewPager) activity.findViewById(R.id.pager);
  }

  private static View page(MivorioActivity activity, int position) {
    ViewPager pager = pager(activity);
    return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
  }

  private static String text(View page, int id) {
    return ((TextView) page.findViewById(id)).getText().toString();
  }

  private static boolean captionsShown(View page) {
    return page.findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
  }

  private static void assertShowsPhoto(View page, String assetPath) throws Exception {
    // The pixel at (10, 10) of the asset, decoded straight from AssetManager, is the reference;
    // only that one pixel of the shown bitmap is compared.
    int expected = BitmapFactory.decodeStream(
        RuntimeEnvironment.getApplication().getAssets().open(assetPath)).getPixel(10, 10);
    ImageView photo = (ImageView) page.findViewById(R.id.photo);
    assertEquals(expected, AppTestSupport.awaitDrawable(photo).getBitmap().getPixel(10, 10));
  }

  private static void assertOpensOnGivenPage(
      Class<? extends MivorioActivity> screen, String folder, String title, String caption)
      throws Exception {
    // Position 2 is the third photo: title, caption and photo_3.jpg must all belong to it, with
    // captions shown by default.
    MivorioActivity activity = start(screen, 2).get();
    assertEquals(2, pager(activity).getCurrentItem());
    View page = page(activity, 2);
    assertEquals(title, text(page, R.id.title));
    assertEquals(caption, text(page, R.id.caption));
    assertTrue(captionsShown(page));
    assertShowsPhoto(page, folder + "photo_3.jpg");

    // Without the extra, the pager starts at page 0.
    assertEquals(0, pager(start(screen, -1).get()).getCurrentItem());
  }

  private static void assertCaptionsToggle(Class<? extends MivorioActivity> screen) {
    MivorioActivity activity = start(screen, 0).get();
    // The captions item is handled (clickMenuItem returns true) while page 0 is current and page 1
    // is already built beside it.
    assertTrue(shadowOf(activity).clickMenuItem(R.id.captions));
    // The other live page switches at once; the current one fades out.
    assertFalse(captionsShown(page(activity, 1)));
    // One second lets the fade on page 0 finish; its end action then hides the panel, and alpha
    // stays at 0.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertFalse(captionsShown(page(activity, 0)));
    assertEquals(0f, page(activity, 0).findViewById(R.id.caption_panel).getAlpha(), 0f);

    // A page created after the toggle follows it.
    pager(activity).setCurrentItem(2, false);
    // Idling lets the pager build page 2 before it is inspected.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(captionsShown(page(activity, 2)));

    // Toggling back fades page 2 in and must also show page 1, the other page that is still built.
    shadowOf(activity).clickMenuItem(R.id.captions);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(captionsShown(page(activity, 2)));
    assertTrue(captionsShown(page(activity, 1)));
  }

  private static void assertCaptionStateSurvivesRecreation(
      Class<? extends MivorioActivity> screen, String folder, String title) throws Exception {
    ActivityController<? extends MivorioActivity> controller = start(screen, 0);
    shadowOf(controller.get()).clickMenuItem(R.id.captions);
    Bundle state = new Bundle();
    controller.saveInstanceState(state);
    // The hidden state must be saved under CaptionState as false; the default of true makes a
    // missing key fail.
    assertFalse(state.getBoolean("CaptionState", true));

    // After recreate, page 0 must show its title and photo_1.jpg again, with captions still
    // hidden.
    controller.recreate();
    MivorioActivity recreated = controller.get();
    View restored = page(recreated, 0);
    assertEquals(title, text(restored, R.id.title));
    assertFalse(captionsShown(restored));
    assertShowsPhoto(restored, folder + "photo_1.jpg");

    // A page first built after recreation takes the restored state.
    pager(recreated).setCurrentItem(2, false);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(captionsShown(page(recreated, 2)));
  }

  private static void assertOptionsMenu(Class<? extends MivorioActivity> screen, String folder)
      throws Exception {
    MivorioActivity activity = start(screen, 1).get();
    // The options menu must hold captions, set_as_wallpaper and share; share must have an icon and
    // be forced onto the action bar.
    Menu menu = shadowOf(activity).getOptionsMenu();
    assertNotNull(menu.findItem(R.id.captions));
    assertNotNull(menu.findItem(R.id.set_as_wallpaper));
    MenuItem share = menu.findItem(R.id.share);
    assertNotNull(share.getIcon());
    assertTrue(((android.support.v7.view.menu.MenuItemImpl) share).requiresActionButton());

    // Share from the menu while page 1 is current must send photo_2.jpg.
    assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
    assertSharesCopy(activity, folder + "photo_2.jpg");
  }

  private static void assertLongPressShares(Class<? extends MivorioActivity> screen, String folder)
      throws Exception {
    MivorioActivity activity = start(screen, 2).get();
    // Long-pressing the current page's photo opens the context menu that PhotoViewerFragment
    // registered for it. The menu has two items, in groups 1 and 3, and item 1 shares photo_3.jpg.
    AlertDialog menu = AppTestSupport.longPress(page(activity, 2).findViewById(R.id.photo));
    assertEquals("Photo", shadowOf(menu).getTitle().toString());
    ListAdapter items = menu.getListView().getAdapter();
    assertEquals(2, items.getCount());
    assertEquals(1, ((MenuItem) items.getItem(0)).getGroupId());
    assertEquals(3, ((MenuItem) items.getItem(1)).getGroupId());

    shadowOf(menu).clickOnItem(1);
    assertSharesCopy(activity, folder + "photo_3.jpg");
  }

  private static void assertFailedCopySharesNothing(Class<? extends MivorioActivity> screen)
      throws Exception {
    MivorioActivity activity = start(screen, 1).get();
    // The copy can't be written: a plain file stands where the files folder was.
    File files = activity.getFilesDir();
    // File.delete removes the folder only while it is empty, so this also checks that no copy was
    // written yet.
    assertTrue(files.delete() && files.createNewFile());
    // The share item is still handled, but no chooser may be started.
    assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  private static void assertEmptyEntryOffersNothing(Class<? extends MivorioActivity> screen) {
    // With the storage permission granted, Share and Set as wallpaper on page 1, whose entry is
    // blank, are both handled yet start nothing.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    MivorioActivity activity = start(screen, 1).get();
    assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
    assertTrue(shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  /** The started chooser sends a copy of the photo in the files folder through FileProviderWrapper. */
  private static void assertSharesCopy(MivorioActivity activity, String assetPath) throws Exception {
    Intent send = AppTestSupport.chosenIntent(activity);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    // The send must grant read permission on the URI, which lies under the app's FileProvider
    // authority rather than the FileAssetProvider one that the grids use.
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("com.mivorio.dev910097.app1054304.provider", stream.getAuthority());
    // Reading the URI back must give the asset's bytes, which shows the copy is complete.
    assertArrayEquals(AppTestSupport.asset(assetPath),
        AppTestSupport.read(activity.getContentResolver().openInputStream(stream)));
  }
}
