/*
 * Gathers JSON field names as string constants so callers share one spelling; some constant names
 * differ from the text they hold, for example KEY_HOME_BANNERS holds "slider_banners" and
 * KEY_CATEGORIES holds "cats".
 */
package nyx.com.e3laniapplication.helper.v2;

public class E3laniJsonKeys {

    public static final String KEY_NUM_NOTIFICATIONS = "num_notifications";
    public static final String KEY_LATEST_ADS = "latest_ads";
    public static final String KEY_SARAH = "sarah";
    public static final String KEY_HOME_BANNERS = "slider_banners";
    public static final String KEY_MARKET_PLANS = "market_plans";
    public static final String KEY_STATIC_BANNERS = "static_banners";
    public static final String KEY_CATEGORIES = "cats";
    public static final String KEY_CITIES = "cities";
    public static final String KEY_LATEST_MARKETS = "latest_markets";
    public static final String KEY_LATEST_COMPANIES = "latest_companies";
    public static final String KEY_BANNERS = "banners";
    public static final String KEY_CONTACT_METHODS = "contact_methods";
}
