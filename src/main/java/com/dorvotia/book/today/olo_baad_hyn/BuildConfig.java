package com.dorvotia.book.today.olo_baad_hyn;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dorvotia.book.today.olo_baad_hyn";
    public static final String BUILD_TYPE = "android";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 22022;
    public static final String VERSION_NAME = "1.2022";
}
