/*
 * Reads a response whose res_body is an array; each element maps by field name to one
 * SupportMessage.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SupportResultWithToken extends ResultWithToken {

    @SerializedName("res_body")
    private ArrayList<SupportMessage> messages;

    public ArrayList<SupportMessage> getMessages() {
        return messages;
    }
}
