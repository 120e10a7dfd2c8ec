/*
 * Robolectric tests that start each photo grid and each photo pager with a shadowed
 * WallpaperManager that either reports wallpaper as unsupported or forbids setting it. They then
 * check that no route to the wallpaper remains. The pager's options menu must lack the
 * set-as-wallpaper item but keep captions. A long press on a grid cell or on a pager photo must
 * open a dialog with a single item.
 */
package com.mivorio.dev910097.app1054304;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * The grids read the device's wallpaper capability once, when their classes load. The instrumented
 * package gives this class a sandbox of its own, so they load here as in an app started on such a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mivorio.dev910097.app1054304")
public class WallpaperDisallowedTest {
  private static ShadowWallpaperManager wallpaper() {
    return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()));
  }

  @Test public void noScreenOffersTheWallpaperWhereItIsNotSupported() {
    // The flag has to be set before the first setupActivity call below, since activities started
    // earlier would already have read the capability.
    wallpaper().setIsWallpaperSupported(false);
    assertOnlyShare(gridCell(Robolectric.setupActivity(Gallery223202.class)));
    assertOnlyShare(gridCell(Robolectric.setupActivity(Gallery223226.class)));
    assertPagerWithoutWallpaper(Robolectric.setupActivity(Gallery223202_Content.class));
    assertPagerWithoutWallpaper(Robolectric.setupActivity(Gallery223226_Content.class));
  }

  @Test public void pagersOfferNoWallpaperWhereSettingItIsNotAllowed() {
    // Wallpaper is still reported as supported here; only setting it is refused, and only the
    // 223226 pager is checked for that case.
    wallpaper().setIsSetWallpaperAllowed(false);
    assertPagerWithoutWallpaper(Robolectric.setupActivity(Gallery223226_Content.class));
  }

  private static View gridCell(MivorioActivity grid) {
    // The first child is the first cell that the full setup has laid out; a grid with no cells
    // would give null here.
    return ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(0);
  }

  private static void assertPagerWithoutWallpaper(MivorioActivity pager) {
    assertNull(shadowOf(pager).getOptionsMenu().findItem(R.id.set_as_wallpaper));
    assertNotNull(shadowOf(pager).getOptionsMenu().findItem(R.id.captions));
    ViewPager photos = (ViewPager) pager.findViewById(R.id.pager);
    // Asking the adapter for page 0 returns that page's fragment, whose view must already exist
    // for the photo lookup to work.
    PhotoViewerFragment page = (PhotoViewerFragment) photos.getAdapter().instantiateItem(photos, 0);
    assertOnlyShare(page.getView().findViewById(R.id.photo));
  }

  private static void assertOnlyShare(View view) {
    AlertDialog menu = AppTestSupport.longPress(view);
    // A single entry means the wallpaper entry is gone, and that entry must sit in group 3.
    assertEquals(1, menu.getListView().getAdapter().getCount());
    assertEquals(3, ((MenuItem) menu.getListView().getAdapter().getItem(0)).getGroupId());
  }
}
