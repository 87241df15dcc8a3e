/*
 * Callback type handed raw response text; implementations may throw JSONException.
 */
package nyx.com.e3laniapplication.helper.v2;

import org.json.JSONException;

public abstract class PostAction {
    public abstract void whenFinished(String response) throws JSONException;
}
