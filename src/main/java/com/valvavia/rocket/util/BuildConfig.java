package com.valvavia.rocket.util;

public final class BuildConfig {
  public static boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valvavia.rocket";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "rocket_app";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.1";
}
