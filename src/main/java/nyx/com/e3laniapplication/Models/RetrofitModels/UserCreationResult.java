/*
 * Reads a response whose res_body parses into one User, next to status, message and token.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.annotations.SerializedName;

public class UserCreationResult extends ResultWithToken {

    @SerializedName("res_body")
    private User user;

    public User getUser() {
        return user;
    }
}
