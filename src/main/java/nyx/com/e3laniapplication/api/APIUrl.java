/*
 * Builds the app's endpoint URLs once, at class load, from one server root.
 */
package nyx.com.e3laniapplication.api;

public class APIUrl {
    /**
     * Each URL below is appended to SERVER, so an overriding e3lani.server value must end with a
     * slash.
     */
    public static final String SERVER = System.getProperty("e3lani.server", "https://classifieds.example/");
    public static final String BASE_URL = SERVER + "api/public/api/";
    public static final String NOTIFICATIONS_SERVICE_URL
            = APIUrl.SERVER + "api/public/api/v2/app/notifications/";
    public static final String FILE_REPOSIT = APIUrl.SERVER + "v3/app-file-reposit/";
    public static final String INIT_SERVICE_URLV3
            = APIUrl.SERVER + "api/public/api/v3/app/init?query=";
}
