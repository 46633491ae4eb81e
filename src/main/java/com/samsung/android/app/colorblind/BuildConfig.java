package com.samsung.android.app.colorblind;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.samsung.android.app.colorblind";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "LightFHDBase";
  public static final String FLAVOR_model = "Base";
  public static final String FLAVOR_resolution = "FHD";
  public static final String FLAVOR_theme = "Light";
  public static final int VERSION_CODE = 0;
  public static final String VERSION_NAME = "";
}
