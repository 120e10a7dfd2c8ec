package com.mivorio.dev910097.app1054304;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo pager: the photo with its title and caption. Its values live in the
 * arguments, so a page restored after recreation shows the same photo, texts and caption state.
 */
public class PhotoViewerFragment extends Fragment {
  private static final String ARG_ASSET_PATH = "assetPath";
  private static final String ARG_TITLE = "title";
  private static final String ARG_CAPTION = "caption";
  private static final String ARG_CAPTIONS_SHOWN = "captionsShown";

  public static PhotoViewerFragment newInstance(
      final String assetPath,
      final String title,
      final String caption,
      final boolean captionsShown,
      final ImageCache imageCache) {
    final Bundle args = new Bundle();
    args.putString(ARG_ASSET_PATH, assetPath);
    args.putString(ARG_TITLE, title);
    args.putString(ARG_CAPTION, caption);
    args.putBoolean(ARG_CAPTIONS_SHOWN, captionsShown);
    final PhotoViewerFragment fragment = new PhotoViewerFragment();
    fragment.setArguments(args);
    fragment.imageCache = imageCache;
    return fragment;
  }

  private ImageCache imageCache;
  private View captionPanel;

  @Override public View onCreateView(
      final LayoutInflater inflater,
      final ViewGroup container,
      final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
    final Bundle args = getArguments();
    ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
    ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
    this.captionPanel = view.findViewById(R.id.caption_panel);
    setCaptionsVisible(args.getBoolean(ARG_CAPTIONS_SHOWN), false);

    // A page restored by the pager after recreation was not built by newInstance.
    if (this.imageCache == null) this.imageCache = ImageCache.getInstance(inflater.getContext());
    final ImageView photo = (ImageView) view.findViewById(R.id.photo);
    final String assetPath = args.getString(ARG_ASSET_PATH);
    photo.setTag(assetPath);
    final BitmapDrawable drawable =
        this.imageCache.getDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
    if (drawable != null) {
      photo.setImageDrawable(drawable);
      photo.setTag(null);
    }
    // A long press opens the screen's context menu.
    registerForContextMenu(photo);
    return view;
  }

  /**
   * Shows or hides the title and caption, fading when animate is set. A page without a view yet
   * keeps the state for when it is shown.
   */
  public void setCaptionsVisible(
      final boolean visible,
      final boolean animate) {
    getArguments().putBoolean(ARG_CAPTIONS_SHOWN, visible);
    final View panel = this.captionPanel;
    if (panel == null) return;

    final float alpha = visible ? 1f : 0f;
    panel.animate().cancel();
    if (animate) {
      panel.setVisibility(View.VISIBLE);
      panel.animate().alpha(alpha).withEndAction(new Runnable() {
        @Override public void run() {
          panel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
      });
    } else {
      panel.setAlpha(alpha);
      panel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }
}
