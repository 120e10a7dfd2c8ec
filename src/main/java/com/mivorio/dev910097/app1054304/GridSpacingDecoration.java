package com.mivorio.dev910097.app1054304;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Spaces the grid's cells: each cell gets half the spacing on every side, so neighbours are one full
 * spacing apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  private final int halfSpacing;

  public GridSpacingDecoration(
      final Context context,
      final float dp) {
    this.halfSpacing = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) / 2;
  }

  @Override public void getItemOffsets(
      final Rect outRect,
      final View view,
      final RecyclerView parent,
      final RecyclerView.State state) {
    outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
  }
}
