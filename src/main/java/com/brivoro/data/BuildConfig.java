package com.brivoro.data;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brivoro.data";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.6.4";
  public static final String BASE_URL = "https://api.example/";
  public static final String BASE_DIRRECTORY = "brivoro";
  public static final boolean CRASH_LOG = true;
  public static final String BASE_URL_H5 = "https://pages.example/static/data/page/";
  public static final int PAGE_SIZE = 10;
}
