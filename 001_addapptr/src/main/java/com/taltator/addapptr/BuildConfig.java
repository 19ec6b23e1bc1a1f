package com.taltator.addapptr;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.taltator.addapptr";
  public static final String BUILD_TYPE = "release";
  public static final String SHORT_VERSION_NAME = "3.12.8";
  public static final String VERSION_NAME = "AATKitAnd_v" + SHORT_VERSION_NAME;
}
