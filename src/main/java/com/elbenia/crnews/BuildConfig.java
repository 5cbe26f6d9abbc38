package com.elbenia.crnews;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.elbenia.crnews";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final boolean ENABLE_CRASHLYTICS = true;
    public static final int VERSION_CODE = 19;
    public static final String VERSION_NAME = "2.3.0";
}
