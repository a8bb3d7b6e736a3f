package com.minedex.sngx.quick;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.minedex.sngx.quick";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.0.225";
    public static final int VERSION_CODE = 31;
}
