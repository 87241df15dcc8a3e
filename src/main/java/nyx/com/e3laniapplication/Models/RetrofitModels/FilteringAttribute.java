/*
 * Builds a filterable attribute by hand from an org.json object rather than through Gson. It keeps
 * id, name and att_type as strings, plus the name of each of its options.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An attribute the ads of a category can be filtered by. Every key is required.
 */
public class FilteringAttribute implements Serializable {
    private String id, name, att_type;
    private ArrayList<AttributeOption> options = new ArrayList<>();

    /**
     * Throws JSONException if id, name, att_type or options is absent, or if any option lacks
     * name; a failed parse yields no object at all.
     */
    public FilteringAttribute(JSONObject json) throws JSONException {
        this.id = json.getString("id");
        this.name = json.getString("name");
        this.att_type = json.getString("att_type");
        JSONArray array = json.getJSONArray("options");
        // Options keep the order of the JSON array, and an empty array leaves an empty list, never
        // null.
        for (int i = 0; i < array.length(); i++) {
            options.add(new AttributeOption(array.getJSONObject(i).getString("name")));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAtt_type() {
        return att_type;
    }

    public List<AttributeOption> getOptions() {
        return options;
    }
}
