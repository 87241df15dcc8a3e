package nyx.com.e3laniapplication;

public final class BuildConfig {

    public static final String APPLICATION_ID = "nyx.com.e3laniapplication";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 70;
    public static final String VERSION_NAME = "1.2.2";
}
