/*
 * Serves files from the app's assets through content URIs: the URI path minus its leading slash
 * names the asset, openAssetFile and openTypedAssetFile return its descriptor, and query reports
 * name, size, MIME type and data column. onCreate must run first, since it caches the AssetManager
 * the other methods read. Every URI is typed image/jpeg, while delete, insert, update and openFile
 * change nothing and return 0 or null.
 */
package com.mivorio.dev910097.app1054304;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
  /**
   * Builds the localized message for both open methods' FileNotFoundException, with the URI
   * formatted into the unable_to_open_file string.
   */
  private static String getOpenFailureMessage(final Uri uri) {
    return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
  }

  private AssetManager assets;

  @Override public int delete(
      final Uri uri,
      final String selection,
      final String[] selectionArgs) {
    return 0;
  }

  @Override public String getType(final Uri uri) {
    return "image/jpeg";
  }

  @Override public Uri insert(
      final Uri uri,
      final ContentValues values) {
    return null;
  }

  @Override public boolean onCreate() {
    this.assets = getContext().getAssets();

    return true;
  }

  @Override public AssetFileDescriptor openAssetFile(
      final Uri uri,
      final String mode) throws FileNotFoundException {
    final String assetPath = uri.getPath().substring(1); // Remove leading slash
    if (assetPath == null) throw new FileNotFoundException(getOpenFailureMessage(uri));
    try {
      return this.assets.openFd(assetPath);
    } catch (final IOException e) {
      // Any open failure, including a compressed asset that openFd cannot map, is reported as
      // FileNotFoundException, the only checked exception this override may throw.
      throw new FileNotFoundException(getOpenFailureMessage(uri));
    }
  }

  @Override public ParcelFileDescriptor openFile(
      final Uri uri,
      final String mode) {
    return null;
  }

  @Override public AssetFileDescriptor openTypedAssetFile(
      final Uri uri,
      final String mimeTypeFilter,
      final Bundle opts) throws FileNotFoundException {
    final String assetPath = uri.getPath().substring(1); // Remove leading slash
    if (assetPath == null) throw new FileNotFoundException(getOpenFailureMessage(uri));
    try {
      return this.assets.openFd(assetPath);
    } catch (final IOException e) {
      throw new FileNotFoundException(getOpenFailureMessage(uri));
    }
  }

  @Override public Cursor query(
      final Uri uri,
      final String[] projection,
      final String selection,
      final String[] selectionArgs,
      final String sortOrder) {
    final String assetPath = uri.getPath().substring(1); // Remove leading slash

    // Length stays 0 when the asset cannot be opened, and 0 then selects the column set without
    // SIZE.
    long length = 0;
    if (assetPath != null) {
      try {
        final AssetFileDescriptor fd = this.assets.openFd(assetPath);
        if (fd != null) {
          try {
            length = fd.getLength();
            fd.close();
          } catch (final IOException e) {
            /* Do nothing */
          }
        }
      } catch (final IOException e) {
        /* Do nothing */
      }
    }

    // Column and row arrays must take the same branch so values line up: with length 4096 the row
    // is name, 4096, image/jpeg, name; without it, three values.
    final MatrixCursor result = new MatrixCursor(
      length == 0 ?
        new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA } :
        new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA });

    result.addRow(
      length == 0 ?
        new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() } :
        new Object[] { uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment() });

    return result;
  }

  @Override public int update(
      final Uri uri,
      final ContentValues values,
      final String selection,
      final String[] selectionArgs) {
    return 0;
  }
}
