package cn.fenririx.livingroom.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.fenririx.livingroom.android";
    public static final String BUILD_TYPE = "internal";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "0.1.0-internal";
    // The app service's address; the system property livingroom.api.baseUrl points runs at another one.
    public static final String LIVINGROOM_API_BASE_URL =
        System.getProperty("livingroom.api.baseUrl", "https://www.app-service.example");
}
