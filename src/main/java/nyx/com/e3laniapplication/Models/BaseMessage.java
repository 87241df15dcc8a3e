package nyx.com.e3laniapplication.Models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message about an ad. Messages are equal when their ids are, and sort newest (highest id)
 * first. reached is false while a message sent from this device is not yet confirmed.
 */
public class BaseMessage implements Comparable<BaseMessage> {
    private String id, message, sender_name, sender_id, date, type;
    /**
     * This defaults to false, and neither constructor sets it.
     */
    private boolean reached;

    public BaseMessage(String id, String message, String sender_name, String sender_id, String date, String type) {
        this.id = id;
        this.message = message;
        this.sender_name = sender_name;
        this.sender_id = sender_id;
        this.date = date;
        this.type = type;
    }

    /**
     * Every key is required, and a missing one throws JSONException.
     */
    public BaseMessage(JSONObject json) throws JSONException {
        this(json.getString("id"), json.getString("message"), json.getString("sender_name"),
                json.getString("sender_id"), json.getString("date"), json.getString("type"));
    }

    public String getMessage() {
        return message;
    }

    public String getSender_name() {
        return sender_name;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getDate() {
        return date;
    }

    public boolean isReached() {
        return reached;
    }

    public void setReached(boolean reached) {
        this.reached = reached;
    }

    @Override
    public int compareTo(BaseMessage other) {
        // Ids must be numeric, or NumberFormatException is thrown. Example: ids 12 and 9 sort with
        // 12 first, where string order would put 9 first.
        return Long.compare(Long.parseLong(other.id), Long.parseLong(id));
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, matching hashCode. Text, date and reached are ignored.
        return o instanceof BaseMessage && id.equals(((BaseMessage) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
