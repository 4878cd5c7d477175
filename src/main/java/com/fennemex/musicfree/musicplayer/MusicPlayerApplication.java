/*
 * Application class built on MultiDexApplication, so multidex is installed at startup; onCreate
 * adds nothing beyond the default.
 */
package com.fennemex.musicfree.musicplayer;

import android.support.multidex.MultiDexApplication;

import unnamed.ItemSizes;

public class MusicPlayerApplication extends MultiDexApplication implements ItemSizes {

  protected static final String TAG = MusicPlayerApplication.class.getSimpleName();

  @Override
  public void onCreate() {
    super.onCreate();
  }
}
