package com.mivorio.dev910097.app1054304;

import android.support.v4.content.FileProvider;

/**
 * Its own class name lets it be declared apart from other FileProvider entries.
 */
public class FileProviderWrapper extends FileProvider {

  // Empty subclass; the parent FileProvider does all of the work.

}
