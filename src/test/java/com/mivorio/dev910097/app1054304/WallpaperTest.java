/*
 * Robolectric tests of the set-as-wallpaper flow on two photo grids and their two pagers, with
 * each scenario helper run once per Screen. A Screen starts its activity at index 1 and asks for
 * the wallpaper through either a long-press dialog or the options menu. The helpers cover the
 * request for write-storage permission with code 2 and its rationale dialog. They also cover
 * copying the asset to numbered files in Pictures, the media-scan broadcast and the MediaStore row
 * that is looked up or inserted. Finally they check the ACTION_ATTACH_DATA chooser and, when
 * nothing takes it, the wallpaper settings or a direct set followed by a toast. LegacyMediaStore
 * is installed before every test, so its row ids start again at 1.
 */
package com.mivorio.dev910097.app1054304;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
  private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
  /**
   * Each folder is an asset path, and the grid and pager of one gallery share the same folder.
   */
  private static final Screen GRID_223202 = new Screen(Gallery223202.class, "Gallery223202/gallery_1054304_910097_223202/");
  private static final Screen GRID_223226 = new Screen(Gallery223226.class, "Gallery223226/gallery_1054304_910097_223226/");
  private static final Screen PAGER_223202 = new Screen(Gallery223202_Content.class, "Gallery223202/gallery_1054304_910097_223202/");
  private static final Screen PAGER_223226 = new Screen(Gallery223226_Content.class, "Gallery223226/gallery_1054304_910097_223226/");

  /** A screen, asked for the wallpaper as a user does: a grid for its second cell, a pager on its second page. */
  private static final class Screen {
    final Class<? extends MivorioActivity> type;
    final String photo;

    Screen(Class<? extends MivorioActivity> type, String folder) {
      this.type = type;
      // photo_2.jpg is the asset expected at index 1, the second cell or page that askForWallpaper
      // uses.
      this.photo = folder + "photo_2.jpg";
    }

    MivorioActivity start() {
      // The index_position extra of 1 opens a pager on its second page; setup then creates, starts
      // and resumes the activity.
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("index_position", 1);
      return Robolectric.buildActivity(type, intent).setup().get();
    }

    void askForWallpaper(MivorioActivity activity) {
      RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
      // Only grids have the recycler view, so a null here identifies a pager screen.
      if (grid != null) {
        // Item 0 of the long-press dialog is the wallpaper action when wallpaper is supported.
        shadowOf(AppTestSupport.longPress(grid.getChildAt(1))).clickOnItem(0);
      } else {
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
      }
      // Idling the main looper runs the work that the click posted before the caller makes its
      // assertions.
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Before public void installLegacyMediaStore() {
    Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
  }

  @Test public void permissionThenGrant223202() throws Exception { assertPermissionThenGrant(GRID_223202); }
  @Test public void permissionThenGrant223226() throws Exception { assertPermissionThenGrant(GRID_223226); }
  @Test public void permissionThenGrant223202Pager() throws Exception { assertPermissionThenGrant(PAGER_223202); }
  @Test public void permissionThenGrant223226Pager() throws Exception { assertPermissionThenGrant(PAGER_223226); }

  @Test public void rationaleFirst223202() { assertRationaleFirst(GRID_223202); }
  @Test public void rationaleFirst223226() { assertRationaleFirst(GRID_223226); }
  @Test public void rationaleFirst223202Pager() { assertRationaleFirst(PAGER_223202); }
  @Test public void rationaleFirst223226Pager() { assertRationaleFirst(PAGER_223226); }

  @Test public void exportsAndOffersTheCopy223202() throws Exception { assertExportsAndOffers(GRID_223202); }
  @Test public void exportsAndOffersTheCopy223226() throws Exception { assertExportsAndOffers(GRID_223226); }
  @Test public void exportsAndOffersTheCopy223202Pager() throws Exception { assertExportsAndOffers(PAGER_223202); }
  @Test public void exportsAndOffersTheCopy223226Pager() throws Exception { assertExportsAndOffers(PAGER_223226); }

  @Test public void fallbackWithoutChooser223202() throws Exception { assertFallback(GRID_223202); }
  @Test public void fallbackWithoutChooser223226() throws Exception { assertFallback(GRID_223226); }
  @Test public void fallbackWithoutChooser223202Pager() throws Exception { assertFallback(PAGER_223202); }
  @Test public void fallbackWithoutChooser223226Pager() throws Exception { assertFallback(PAGER_223226); }

  @Config(shadows = UnsettableWallpaperManager.class)
  @Test public void failureToast223202() { assertFailureToast(GRID_223202); }
  @Config(shadows = UnsettableWallpaperManager.class)
  @Test public void failureToast223226() { assertFailureToast(GRID_223226); }
  @Config(shadows = UnsettableWallpaperManager.class)
  @Test public void failureToast223202Pager() { assertFailureToast(PAGER_223202); }
  @Config(shadows = UnsettableWallpaperManager.class)
  @Test public void failureToast223226Pager() { assertFailureToast(PAGER_223226); }

  @Test public void longPressOnThePhotoSetsIt223202Pager() { assertLongPressOnPhoto(PAGER_223202); }
  @Test public void longPressOnThePhotoSetsIt223226Pager() { assertLongPressOnPhoto(PAGER_223226); }

  private static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  private static void grant() {
    // The permission is granted to the application shadow, so the activity's own permission check
    // passes.
    shadowOf(app()).grantPermissions(WRITE);
  }

  private static File wallpaperFile(String name) {
    // Exported copies are expected in the "Allah Wallpaper" folder inside the public Pictures
    // directory.
    return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
        "Allah Wallpaper"), name);
  }

  private static int pixel(Bitmap bitmap) {
    // A single pixel is compared instead of whole bitmaps; this requires images of at least 11 by
    // 11 pixels.
    return bitmap.getPixel(10, 10);
  }

  private static int photoPixel(Screen screen) throws IOException {
    // The asset is decoded on its own, so it can be compared with the bitmap the wallpaper manager
    // received.
    return pixel(BitmapFactory.decodeStream(app().getAssets().open(screen.photo)));
  }

  /** The data of the ACTION_ATTACH_DATA chooser the activity started last, after checking its grants. */
  private static Uri attachChooserData(MivorioActivity activity) {
    // Peeking leaves the chooser in the started-activity queue, so the next lookup of the chosen
    // intent can still find it.
    Intent chooser = shadowOf(activity).peekNextStartedActivity();
    assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    Intent attach = AppTestSupport.chosenIntent(activity);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    assertEquals("image/*", attach.getType());
    assertEquals("image/*", attach.getStringExtra("mimeType"));
    int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
    // Both grant flags must be present; any other flags on the intent are masked off.
    assertEquals(grants, attach.getFlags() & grants);
    return attach.getData();
  }

  private static void assertPermissionThenGrant(Screen screen) throws Exception {
    MivorioActivity activity = screen.start();
    screen.askForWallpaper(activity);
    assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    assertArrayEquals(new String[] {WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

    // This drains the start of the permission dialog, so the assertNull below sees only starts
    // caused by the results.
    shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
    // First a denial and then an empty result, as from an interrupted request; neither may start
    // the chooser or write the file.
    activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
    activity.onRequestPermissionsResult(2, new String[0], new int[0]);
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertTrue(!wallpaperFile("wallpaper.jpg").exists());

    // The grant goes into the shadow before the result is reported, so a repeated permission check
    // in the activity also passes.
    grant();
    activity.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
    assertNotNull(attachChooserData(activity));
    // The copy must match the asset byte for byte.
    assertArrayEquals(AppTestSupport.asset(screen.photo),
        Files.readAllBytes(wallpaperFile("wallpaper.jpg").toPath()));
  }

  private static void assertRationaleFirst(Screen screen) {
    // With a rationale due, asking shows an explanation dialog before any permission request.
    shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
    MivorioActivity activity = screen.start();
    screen.askForWallpaper(activity);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.file_save_permission_request),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    // Declining the rationale must leave no permission request recorded.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(activity).getLastRequestedPermission());

    screen.askForWallpaper(activity);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
  }

  private static void assertExportsAndOffers(Screen screen) throws Exception {
    grant();
    MivorioActivity activity = screen.start();
    screen.askForWallpaper(activity);
    File first = wallpaperFile("wallpaper.jpg");
    assertArrayEquals(AppTestSupport.asset(screen.photo), Files.readAllBytes(first.toPath()));
    List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
    // Only the newest broadcast is checked, since others may have been sent earlier.
    Intent scan = broadcasts.get(broadcasts.size() - 1);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    assertEquals("file://" + first.getAbsolutePath(), scan.getDataString());
    // MediaStore has no row for the file yet, so one is inserted.
    Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    // No row matches wallpaper.jpg, so the app inserts one; the provider's first insert returns id
    // 1.
    assertEquals(ContentUris.withAppendedId(images, 1), attachChooserData(activity));

    // Once the scanner has a row for the next file, that row is offered.
    File second = wallpaperFile("wallpaper1.jpg");
    ContentValues scanned = new ContentValues();
    scanned.put(MediaStore.Images.Media.DATA, second.getAbsolutePath());
    // The test inserts the row itself, standing in for the scanner; it gets id 2, and the app's
    // query finds it for wallpaper1.jpg instead of inserting.
    app().getContentResolver().insert(images, scanned);
    screen.askForWallpaper(activity);
    assertTrue(second.exists());
    assertEquals(ContentUris.withAppendedId(images, 2), attachChooserData(activity));

    screen.askForWallpaper(activity);
    assertTrue(wallpaperFile("wallpaper2.jpg").exists());
    // wallpaper2.jpg has no row, so the app inserts one as id 3; each request writes a new
    // numbered file instead of overwriting.
    assertEquals(ContentUris.withAppendedId(images, 3), attachChooserData(activity));
  }

  private static void assertFallback(Screen screen) throws Exception {
    grant();
    // With activity checks on, starting an intent that nothing resolves fails, so neither the
    // chooser nor the settings can open.
    shadowOf(app()).checkActivities(true);
    MivorioActivity activity = screen.start();
    screen.askForWallpaper(activity);
    // No app takes the chooser and none opens the wallpaper settings: the photo is set directly.
    Bitmap set = shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    assertEquals(photoPixel(screen), pixel(set));
    // The success toast appears only when the wallpaper-changed broadcast arrives.
    app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    // A second broadcast adds no toast, so the app reports only one success per set.
    app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ShadowToast.shownToastCount());

    // Where an app opens the wallpaper settings, they open instead.
    ResolveInfo settings = new ResolveInfo();
    settings.activityInfo = new ActivityInfo();
    settings.activityInfo.packageName = "com.example.settings";
    settings.activityInfo.name = "com.example.settings.WallpaperSettings";
    // Making ACTION_SET_WALLPAPER resolvable turns the fallback into opening the settings.
    shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), settings);
    screen.askForWallpaper(activity);
    Intent started = shadowOf(activity).getNextStartedActivity();
    while (Intent.ACTION_CHOOSER.equals(started.getAction())) started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SET_WALLPAPER, started.getAction());
  }

  private static void assertFailureToast(Screen screen) {
    grant();
    shadowOf(app()).checkActivities(true);
    MivorioActivity activity = screen.start();
    screen.askForWallpaper(activity);
    // UnsettableWallpaperManager makes the direct set throw, and the throw must lead to this
    // toast.
    assertEquals(activity.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
    // The failed attempt is not reported as a success by the broadcast of another change.
    app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    // The count stays at 1: the failure toast only, with no success toast after the broadcast.
    assertEquals(1, ShadowToast.shownToastCount());
  }

  private static void assertLongPressOnPhoto(Screen screen) {
    grant();
    MivorioActivity activity = screen.start();
    android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.pager);
    // Page 1 is the second page, which matches the photo the Screen expects.
    PhotoViewerFragment page = (PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, 1);
    // Item 0 of the photo's long-press dialog starts the same export and chooser flow as the menu
    // item does.
    shadowOf(AppTestSupport.longPress(page.getView().findViewById(R.id.photo))).clickOnItem(0);
    assertNotNull(attachChooserData(activity));
    assertTrue(wallpaperFile("wallpaper.jpg").exists());
  }

  /**
   * MediaStore as devices before Android 10 keep it, which the app's code is written for: a row per
   * file path, inserted with its _data. Robolectric's own MediaStore follows the later rules and
   * refuses the _data column.
   */
  public static class LegacyMediaStore extends ContentProvider {
    /**
     * Row ids are list positions plus one, so the ids go 1, 2, 3 in insert order; a repeated path
     * gets a new row, but a query finds only its first one.
     */
    private final List<String> paths = new ArrayList<>();

    @Override public boolean onCreate() {
      return true;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      paths.add(values.getAsString(MediaStore.Images.Media.DATA));
      // After the first insert the list size is 1, which makes the new row's id 1.
      return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // The selection must match exactly, trailing space included; any other query form fails the
      // test.
      assertEquals(MediaStore.Images.Media.DATA + "=? ", selection);
      MatrixCursor cursor = new MatrixCursor(projection);
      // Each row holds one value, so the app's projection must have exactly one column, the id;
      // with no match the cursor is returned empty.
      int index = paths.indexOf(args[0]);
      if (index >= 0) cursor.addRow(new Object[] {index + 1});
      return cursor;
    }

    @Override public String getType(Uri uri) {
      return null;
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  /** The system refusing the wallpaper: setting the stream fails with an IOException. */
  @Implements(WallpaperManager.class)
  public static class UnsettableWallpaperManager extends ShadowWallpaperManager {
    @Implementation
    @Override protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
      // setStream has no checked exception in its signature, so sneakyThrow is needed to pass the
      // IOException up to the app's set call.
      return WallpaperTest.<RuntimeException>sneakyThrow(new IOException("wallpaper refused"));
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> int sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
