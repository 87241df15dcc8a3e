/*
 * Eight String constants with the distinct codes "1" to "8", one for each kind of notification
 * target. Since no two constants share a value, each code that arrives maps to exactly one
 * constant.
 */
package nyx.com.e3laniapplication.helper;

/**
 * Notification target types: the server sends one of these as "target_type".
 */
public class FirebaseIndexes {
    public static final String NOTIFICATION_OPEN_POST = "1";
    public static final String NOTIFICATION_OPEN_MARKET = "2";
    public static final String NOTIFICATION_OPEN_COMPANY = "3";
    public static final String NOTIFICATION_OPEN_USER_MESSAGE = "4";
    public static final String NOTIFICATION_OPEN_SUPPORT = "5";
    public static final String NOTIFICATION_OPEN_ACCOUNT = "6";
    public static final String NOTIFICATION_EXTERNAL_PATH = "7";
    public static final String NOTIFICATION_POST_DELIVERED = "8";
}
