package com.client.clockpunch;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.client.clockpunch";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "free";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "3.1.2";
  public static final boolean PAID_VERSION = false;
  public static final String FILE_PROVIDER_AUTH = "com.client.clockpunch.fileprovider";
}
