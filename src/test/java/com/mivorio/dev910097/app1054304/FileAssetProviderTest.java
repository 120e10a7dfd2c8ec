/*
 * Checks, through the application's ContentResolver, how the provider under the FileAssetProvider
 * authority serves the asset named by a URI's path. One test reads an existing photo through a
 * plain descriptor, a typed descriptor and a metadata query. The other shows that a path naming no
 * asset fails to open with a FileNotFoundException but still answers a query.
 */
package com.mivorio.dev910097.app1054304;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
  /**
   * Asset path of a photo that exists; BASE followed by this path forms its content URI.
   */
  private static final String PATH = "Gallery223226/gallery_1054304_910097_223226/photo_1.jpg";
  private static final String BASE = "content://com.mivorio.dev910097.app1054304.provider.FileAssetProvider/";

  private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

  @Test public void servesTheAssetToAReceivingApp() throws Exception {
    Uri uri = Uri.parse(BASE + PATH);
    byte[] photo = AppTestSupport.asset(PATH);
    assertEquals("image/jpeg", resolver.getType(uri));
    // The bytes read from the provider must equal the asset read directly through AssetManager,
    // for both the plain and the typed descriptor.
    assertArrayEquals(photo, AppTestSupport.read(
        resolver.openAssetFileDescriptor(uri, "r").createInputStream()));
    assertArrayEquals(photo, AppTestSupport.read(
        resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));

    try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
      assertTrue(cursor.moveToFirst());
      // DISPLAY_NAME is the URI's last path segment, and SIZE is the asset's byte count.
      assertEquals("photo_1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
      assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
      assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
    }
  }

  @Test public void aUriThatNamesNoAssetFails() {
    Uri uri = Uri.parse(BASE + "Gallery223226/missing.jpg");
    try {
      resolver.openInputStream(uri);
      fail("opened a missing asset");
    } catch (FileNotFoundException e) {
      // Both opens fail with the same message, which ends with the full URI.
      assertEquals("Unable to open " + uri, e.getMessage());
    }
    try {
      resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
      fail("opened a missing asset");
    } catch (FileNotFoundException e) {
      assertEquals("Unable to open " + uri, e.getMessage());
    }
    // Its length is unknown, so the size column is left out.
    try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
      assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
      assertTrue(cursor.moveToFirst());
      assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
    }
  }
}
