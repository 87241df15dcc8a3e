/*
 * Static constants: three string action names in the ACTION interface, and one notification id,
 * 101, in NOTIFICATION_ID.
 */
package nyx.com.e3laniapplication.services;

public class Constants {

    public interface ACTION {
        public static String STOP_RECIEVING = "nyx.com.e3laniapplication.action.stop_recieving";
        public static String NEW_MESSAGE = "nyx.com.e3laniapplication.action.new_message";
        public static String NEW_MESSAGE_ADMIN = "nyx.com.e3laniapplication.action.new_message_admin";

    }

    public interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE = 101;
    }
}
