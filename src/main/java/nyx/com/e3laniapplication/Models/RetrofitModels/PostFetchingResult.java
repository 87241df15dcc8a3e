/*
 * Reads a response whose res_body parses into one FullPost, next to status, message and token.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.annotations.SerializedName;

public class PostFetchingResult extends ResultWithToken {

    @SerializedName("res_body")
    private FullPost post;

    public FullPost getPost() {
        return post;
    }
}
