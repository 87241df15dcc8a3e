/*
 * Reads a response whose res_body is one page of ads, with its total and remaining counts.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.annotations.SerializedName;

public class MyAdsResultWithToken extends ResultWithToken {

    @SerializedName("res_body")
    private AdsCollectionWrapper body;

    public AdsCollectionWrapper getBody() {
        return body;
    }
}
