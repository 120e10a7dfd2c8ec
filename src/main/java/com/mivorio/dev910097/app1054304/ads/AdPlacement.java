/*
 * Names ad placements; CONTENT is its only value.
 */
package com.mivorio.dev910097.app1054304.ads;

public enum AdPlacement {
  CONTENT
}
