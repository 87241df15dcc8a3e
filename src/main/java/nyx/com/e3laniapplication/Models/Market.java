/*
 * A market or company read from server JSON. Every field is taken with getString, so a missing key
 * throws JSONException and views_count arrives as text. Being Serializable, it can go into a
 * Bundle or Intent extra.
 */
package nyx.com.e3laniapplication.Models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A market (or company) as shown in lists.
 */
public class Market implements Serializable {
    private String id, name, icon, views_count, city;

    public Market(JSONObject json) throws JSONException {
        this.id = json.getString("id");
        this.name = json.getString("name");
        this.icon = json.getString("icon");
        this.views_count = json.getString("views_count");
        this.city = json.getString("city");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getViews_count() {
        return views_count;
    }

    public String getCity() {
        return city;
    }
}
