package com.renvifen.dice.free;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvifen.dice.free";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2110022449;
  public static final String VERSION_NAME = "8.36.1";
}
