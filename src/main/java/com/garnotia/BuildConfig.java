package com.garnotia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garnotia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 65;
  public static final String VERSION_NAME = "1.22";

  public static final boolean IS_HERMES_ENABLED = true;

  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;

  public static final String FENRIRO_LICENSE_TOKEN = "YOUR_FENRIRO_LICENSE_TOKEN";
  public static final String ENV = "production";
}
