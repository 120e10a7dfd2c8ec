/*
 * A RecyclerView that drops its adapter whenever it leaves the window; the three constructors only
 * pass their arguments to the parent.
 */
package com.mivorio.dev910097.app1054304;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
  public DetachingRecyclerView(
      final Context context) {
    super(context);
  }

  public DetachingRecyclerView(
      final Context context,
      final AttributeSet attrs) {
    super(context, attrs);
  }

  public DetachingRecyclerView(
      final Context context,
      final AttributeSet attrs,
      final int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // Swapping in a null adapter with true also removes and recycles the views currently shown.
    swapAdapter(null, true);
  }
}
