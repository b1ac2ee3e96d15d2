package com.alvono.sxwqn;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.alvono.sxwqn";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.39.39x";
  public static final int VERSION_CODE = 139;
}
