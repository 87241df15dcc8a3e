/*
 * Reads a chat response whose res_body is an object holding a messages array, parsed into
 * BaseMessage items next to the inherited status, message and token.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.BaseMessage;

public class ChatResultWithToken extends ResultWithToken {

    @SerializedName("res_body")
    private ChatMessagesWrapper body;

    /**
     * Named like the nested type, not as a getter; returns the parsed res_body, null when the
     * response has none.
     */
    public ChatMessagesWrapper ChatMessagesWrapper() {
        return body;
    }

    public static class ChatMessagesWrapper {
        private ArrayList<BaseMessage> messages;

        public ArrayList<BaseMessage> getMessages() {
            return messages;
        }
    }
}
