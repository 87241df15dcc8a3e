/*
 * Holds a message entry with a picture, message text, type, url, an optional message picture, a
 * duration and an active flag. Three positional constructors set fewer fields in turn, and the
 * JSON constructor sets all of them. Every field can be changed later through setters.
 */
package nyx.com.e3laniapplication.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class Sarah
{

    private String pic;
    private String message;
    private String type;
    private String url;
    private String message_pic;


    public String getMessage_pic() {
        return message_pic;
    }

    public void setMessage_pic(String message_pic) {
        this.message_pic = message_pic;
    }


    /**
     * The duration and active fields are package-private; the five-argument constructor leaves
     * duration at 0.
     */
    long duration;





    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    boolean active;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }



    /**
     * The last argument goes into message_pic.
     */
    public Sarah(String pic, String message, String type, String url, boolean active, long duration, String msg_pick_s) {
        this.pic = pic;
        this.message = message;
        this.type = type;
        this.url = url;
        this.active = active;
        this.duration=duration;
        this.message_pic=msg_pick_s;

    }
    /**
     * Leaves message_pic null.
     */
    public Sarah(String pic, String message, String type, String url, boolean active, long duration) {
        this.pic = pic;
        this.message = message;
        this.type = type;
        this.url = url;
        this.active = active;
        this.duration=duration;

    }


    /**
     * Leaves duration at 0 and message_pic null.
     */
    public Sarah(String pic, String message, String type, String url, boolean active) {
        this.pic = pic;
        this.message = message;
        this.type = type;
        this.url = url;
        this.active = active;

    }

    /**
     * All seven keys are required, so a missing key throws JSONException and no object is built.
     */
    public Sarah(JSONObject jsonObject) throws JSONException {

        this.pic =jsonObject.getString("pic");
        this.message =jsonObject.getString("message");
        this.type =jsonObject.getString("type");
        this.url =jsonObject.getString("url");
        this.active =jsonObject.getBoolean("active");
        this.duration =jsonObject.getLong("duration");
        this.message_pic=jsonObject.getString("message_pic");

    }
}
