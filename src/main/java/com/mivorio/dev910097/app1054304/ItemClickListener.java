/*
 * Declares one callback that receives a clicked photo's position as an int.
 */
package com.mivorio.dev910097.app1054304;

public interface ItemClickListener {
  void onPhotoClick(int position);
}
