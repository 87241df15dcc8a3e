/*
 * A city as id and name, built directly or from JSON with id and name keys. getString throws
 * JSONException when either key is missing.
 */
package nyx.com.e3laniapplication.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class City {
    private String id, name;

    public City(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public City(JSONObject json) throws JSONException {
        this(json.getString("id"), json.getString("name"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
