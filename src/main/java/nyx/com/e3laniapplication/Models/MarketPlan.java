/*
 * A plan read from JSON with id, name, price, days and details keys, where any missing key makes
 * getString throw JSONException. Price and days stay text, so arithmetic on them needs parsing.
 */
package nyx.com.e3laniapplication.Models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plan a new market can be opened with.
 */
public class MarketPlan {
    private String id, name, price, days, details;

    public MarketPlan(JSONObject json) throws JSONException {
        this.id = json.getString("id");
        this.name = json.getString("name");
        this.price = json.getString("price");
        this.days = json.getString("days");
        this.details = json.getString("details");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDays() {
        return days;
    }

    public String getDetails() {
        return details;
    }
}
