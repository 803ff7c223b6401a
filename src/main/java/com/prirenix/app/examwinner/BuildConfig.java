package com.prirenix.app.examwinner;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tykw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tykw";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "2.5.5";
}
