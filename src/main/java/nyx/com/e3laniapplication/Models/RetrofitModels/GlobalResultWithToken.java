/*
 * Reads a response whose res_body parses into a SearchResultsWrapper, next to the inherited
 * status, message and token.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.annotations.SerializedName;

public class GlobalResultWithToken extends ResultWithToken {

    @SerializedName("res_body")
    private SearchResultsWrapper body;

    public SearchResultsWrapper getBody() {
        return body;
    }
}
