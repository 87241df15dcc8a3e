/*
 * Reads a response whose res_body parses into the editable form of an ad, FullPostForEditing.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.annotations.SerializedName;

public class PostFetchingResultEditor extends ResultWithToken {

    @SerializedName("res_body")
    private FullPostForEditing post;

    public FullPostForEditing getPost() {
        return post;
    }
}
