package com.mivorio.dev910097.app1054304;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PhotoViewPager extends ViewPager {
  /**
   * A page waiting to be shown; the screens clear it once a page is selected.
   */
  public Integer pendingPage;

  public PhotoViewPager(final Context context) {
    super(context);
  }

  public PhotoViewPager(
      final Context context,
      final AttributeSet attrs) {
    super(context, attrs);
  }
}
