/*
 * Gives older code one Retrofit APIService on APIUrl.BASE_URL with Gson conversion, built on first
 * use and kept in a static field. The network check is forwarded to the v3 helper.
 */
package nyx.com.e3laniapplication.helper.v2;

import android.content.Context;

import nyx.com.e3laniapplication.api.APIService;
import nyx.com.e3laniapplication.api.APIUrl;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConnectionUtils {
    private static APIService service;

    public static APIService getServiceInstance() {
        if (service == null)
            service = new Retrofit.Builder().baseUrl(APIUrl.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(APIService.class);
        return service;
    }

    public static boolean isNetworkAvailable(Context context) {
        return nyx.com.e3laniapplication.helper.v3.ConnectionUtils.isNetworkAvailable(context);
    }
}
