/*
 * Reads a response whose res_body parses into one FullCategory with its attribute list, next to
 * the inherited status, message and token.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.annotations.SerializedName;

public class CategoryFetchingResult extends ResultWithToken {

    @SerializedName("res_body")
    private FullCategory category;

    public FullCategory getCategory() {
        return category;
    }
}
