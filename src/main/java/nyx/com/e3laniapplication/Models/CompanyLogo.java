/*
 * Holds a company for list display, built from JSON or field by field. All five values stay
 * strings, views_count included.
 */
package nyx.com.e3laniapplication.Models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A company as shown in company lists; the JSON is shaped like a Market.
 */
public class CompanyLogo {
    private String id, logo, name, views_count, city;

    public CompanyLogo(String id, String logo, String name, String views_count, String city) {
        this.id = id;
        this.logo = logo;
        this.name = name;
        this.views_count = views_count;
        this.city = city;
    }

    public CompanyLogo(JSONObject json) throws JSONException {
        // The logo is read from the icon key. A missing key makes getString throw JSONException,
        // so a partial object yields no CompanyLogo.
        this(json.getString("id"), json.getString("icon"), json.getString("name"),
                json.getString("views_count"), json.getString("city"));
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getViews_count() {
        return views_count;
    }

    public String getCity() {
        return city;
    }
}
