/*
 * Callback receiving a request's status text and response body, which may be empty.
 */
package nyx.com.e3laniapplication.helper.v3;

import org.json.JSONException;

public abstract class PostAction {
    public abstract void whenFinished(String pkstatus, String response) throws JSONException;
}
