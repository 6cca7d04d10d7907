package com.zendanix.tripcase.android;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.zendanix.tripcase.android";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String VERSION_NAME = "4.15.17";
  public static final int VERSION_CODE = 729;
}
