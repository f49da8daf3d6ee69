package com.belsarex.tv;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.belsarex.tv";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "direct";
    public static final int VERSION_CODE = 110;
    public static final String VERSION_NAME = "3.24.22";
    public static final String BUILD_DATE = "2026-11-20";
    public static final String BASE_URL = "https://app.example";
    public static final String TEST_URL = "https://test.app.example";
    public static final boolean IS_PLAY_STORE = false;
}
