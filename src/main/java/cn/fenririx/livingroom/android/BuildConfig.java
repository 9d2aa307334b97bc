package cn.fenririx.livingroom.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.fenririx.livingroom.android";
    public static final String BUILD_TYPE = "internal";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "0.1.0-internal";
}
