package com.valratec.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.fledge.child";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "child";
  public static final int VERSION_CODE = 95;
  public static final String VERSION_NAME = "1.12.1";
  public static final String APP_ROLE = "child";
}
