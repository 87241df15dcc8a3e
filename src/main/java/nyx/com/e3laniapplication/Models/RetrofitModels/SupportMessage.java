package nyx.com.e3laniapplication.Models.RetrofitModels;

/**
 * A message of the support chat. The admin's id is "-1"; type is "1" for the user's own message
 * and "-1" for the admin's.
 */
public class SupportMessage {
    /**
     * type and sender_id are strings, so compare them with equals against "1" or "-1". id,
     * receiver_id and seen have no getters here.
     */
    private String id, sender_id, receiver_id, message, type, date, seen;

    public SupportMessage(String id, String sender_id, String receiver_id, String message, String type, String date, String seen) {
        this.id = id;
        this.sender_id = sender_id;
        this.receiver_id = receiver_id;
        this.message = message;
        this.type = type;
        this.date = date;
        this.seen = seen;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
