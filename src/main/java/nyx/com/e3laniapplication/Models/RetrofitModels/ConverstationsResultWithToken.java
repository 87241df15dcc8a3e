/*
 * Reads a response whose res_body is an array; each element becomes one ConverstaionRow, next to
 * the inherited status, message and token.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ConverstationsResultWithToken extends ResultWithToken {

    @SerializedName("res_body")
    private ArrayList<ConverstaionRow> messages;

    public ArrayList<ConverstaionRow> getMessages() {
        return messages;
    }
}
