package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.annotations.SerializedName;

/**
 * Common response envelope; a null token means the request was refused and message says why.
 */
public class ResultWithToken {

    @SerializedName("res_status")
    private String status;

    @SerializedName("res_message")
    private String message;

    /**
     * Subclasses add their own res_body field. This class maps only these three envelope keys, and
     * each is null when missing.
     */
    @SerializedName("res_token")
    private String token;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }
}
