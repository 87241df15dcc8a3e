/*
 * Adapts the older call form onto the v3 helper. Each call gets the v3 helper for the activity,
 * copies the URL and parameters into it, and wraps the one-argument callback so the v3 status
 * argument is dropped.
 */
package nyx.com.e3laniapplication.helper.v2;

import android.app.Activity;

import java.util.Map;

import org.json.JSONException;

/**
 * The v2 call form of helper.v3.BackgroundServices: the URL and parameters are passed with the
 * call, and the callback gets the response text only.
 */
public class BackgroundServices {
    private final Activity mCtx;

    private BackgroundServices(Activity ctx) {
        mCtx = ctx;
    }

    /**
     * Returns a new wrapper on every call. The only state it holds is the activity.
     */
    public static BackgroundServices getInstance(Activity ctx) {
        return new BackgroundServices(ctx);
    }

    public void CallGet(String url, PostAction pa) {
        nyx.com.e3laniapplication.helper.v3.BackgroundServices.getInstance(mCtx).setBaseUrl(url).CallGet(adapt(pa));
    }

    public void CallPost(String url, Map<String, String> params, PostAction pa) {
        nyx.com.e3laniapplication.helper.v3.BackgroundServices services =
                nyx.com.e3laniapplication.helper.v3.BackgroundServices.getInstance(mCtx).setBaseUrl(url);
        // Each map entry becomes one post parameter, in the map's iteration order; an empty map
        // adds none.
        for (Map.Entry<String, String> e : params.entrySet())
            services.addPostParam(e.getKey(), e.getValue());
        services.CallPost(adapt(pa));
    }

    private static nyx.com.e3laniapplication.helper.v3.PostAction adapt(final PostAction pa) {
        return new nyx.com.e3laniapplication.helper.v3.PostAction() {
            @Override
            public void whenFinished(String pkstatus, String response) throws JSONException {
                // pkstatus is discarded, so only the response text reaches pa. A JSONException
                // thrown by pa propagates out of whenFinished to the v3 caller.
                pa.whenFinished(response);
            }
        };
    }
}
