package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

/**
 * Each notification arrives as a flat JSON object and is kept as its key/value map.
 */
public class MyNotificationWithToken extends ResultWithToken {

    /**
     * Values must be JSON primitives; a nested object or array as a value fails the whole parse.
     */
    @SerializedName("res_body")
    private ArrayList<Map<String, String>> body;

    public ArrayList<Map<String, String>> getBody() {
        return body;
    }
}
