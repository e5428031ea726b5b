package com.lanrozo.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.oncontrols.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "OnControls";
  public static final int VERSION_CODE = 3309;
  public static final String VERSION_NAME = "4.7.3";
}
