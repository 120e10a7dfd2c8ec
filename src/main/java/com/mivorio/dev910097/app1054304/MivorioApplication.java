package com.mivorio.dev910097.app1054304;

import android.app.Application;

/**
 * Keeps the running application reachable for code that has no context of its own.
 */
public class MivorioApplication extends Application {
  private static MivorioApplication instance;

  public static MivorioApplication getInstance() {
    return instance;
  }

  @Override public void onCreate() {
    super.onCreate();
    instance = this;
  }
}
