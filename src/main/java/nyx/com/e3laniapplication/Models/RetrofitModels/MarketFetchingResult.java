/*
 * Reads a response whose res_body parses into one PublicMarket, next to the inherited status,
 * message and token.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.annotations.SerializedName;

public class MarketFetchingResult extends ResultWithToken {

    @SerializedName("res_body")
    private PublicMarket market;

    public PublicMarket getMarket() {
        return market;
    }
}
