package com.obdara;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.chunwobus.bus";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 22090101;
  public static final String VERSION_NAME = "2.1";
}
