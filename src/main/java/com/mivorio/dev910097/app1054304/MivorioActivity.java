package com.mivorio.dev910097.app1054304;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the content view, the action bar and the Up navigation to the
 * parent screen named in getParentClassNamesArray().
 */
public abstract class MivorioActivity extends AppCompatActivity {
  /**
   * Tells whether a screen has a parent to navigate Up to.
   */
  public static class ParentNavigator {
    public boolean canNavigate(
        final MivorioActivity activity,
        final String style) {
      return findParentClass(activity) != null;
    }
  }

  /**
   * The first class named in the screen's parent class names that loads and is not the screen
   * itself, or null.
   */
  static Class<?> findParentClass(final MivorioActivity activity) {
    for (final String className : activity.getParentClassNamesArray()) {
      try {
        final Class<?> parentClass = Class.forName(className);
        if (parentClass != activity.getClass()) return parentClass;
      } catch (final ClassNotFoundException e) {
        /* Not part of this program: try the next name */
      }
    }
    return null;
  }

  @Override protected void onCreate(final Bundle savedInstanceState) {
    if (isDetailActivity()) {
      getTheme().applyStyle(getDetailOverridesResId(), true);
    }
    super.onCreate(savedInstanceState);
    setContentView();

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (!isToolbarEnabled()) {
        actionBar.hide();
      } else if (isParentReachable()) {
        actionBar.setDisplayHomeAsUpEnabled(true);
      }
    }
  }

  @Override public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      final Class<?> parentClass = findParentClass(this);
      if (parentClass != null) {
        startActivity(new Intent(this, parentClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  protected int getDetailOverridesResId() {
    return R.style.DetailOverrides_UnpinnedNoImage;
  }

  protected void setToolbarTitle(final int titleResId) {
    setTitle(titleResId);
  }

  /**
   * Called by the ad service when a delayed ad may load; the ad service is not part of this program.
   */
  public void onDelayedAdLoad() {
  }

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  protected abstract boolean getHandleCustomWindowColor();

  public abstract String[] getParentClassNamesArray();

  protected abstract boolean isDetailActivity();

  protected abstract boolean isParentReachable();

  protected abstract boolean isToolbarEnabled();

  protected abstract void setContentView();
}
