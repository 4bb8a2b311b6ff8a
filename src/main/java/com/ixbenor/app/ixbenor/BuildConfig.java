package com.ixbenor.app.ixbenor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixbenor.app.ixbenor";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.2510.21";
  public static final int VERSION_CODE = 35;
}
