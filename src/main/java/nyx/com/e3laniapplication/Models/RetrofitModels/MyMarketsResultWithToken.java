/*
 * Gson-mapped response envelope for a list of markets. It pairs the body with a status, a message,
 * a token and the token's remaining life. Each @SerializedName annotation binds a field to a
 * res_-prefixed JSON key, so Java field names can change freely, but changing an annotation value
 * stops that key from being read.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.Market;

public class MyMarketsResultWithToken{

    @SerializedName("res_body")
    private ArrayList<Market> body;
    @SerializedName("res_status")
    private String status;

    @SerializedName("res_message")
    private String message;

    @SerializedName("res_token")
    private String token;

    /**
     * An int field, so when res_token_life_remaining is missing from the response it keeps the
     * default 0.
     */
    @SerializedName("res_token_life_remaining")
    private int token_life_remaining;


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getToken_life_remaining() {
        return token_life_remaining;
    }

    public void setToken_life_remaining(int token_life_remaining) {
        this.token_life_remaining = token_life_remaining;
    }

    public ArrayList<Market> getBody() {
        return body;
    }

    public void setBody(ArrayList<Market> body) {
        this.body = body;
    }

    /**
     * The AdsCollectionWrapper passed as body is not stored, so an object built through this
     * constructor has a null body until setBody is called.
     */
    public MyMarketsResultWithToken(String status, String message, AdsCollectionWrapper body, String token, int token_life_remaining) {
        this.status = status;
        this.message = message;
        this.token = token;
        this.token_life_remaining = token_life_remaining;
    }
}
