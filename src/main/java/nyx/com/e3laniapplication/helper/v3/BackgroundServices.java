/*
 * Builds and sends HTTP requests in the background through one shared instance. getInstance resets
 * the parameter map, file map and base URL; setBaseUrl, addPostParam and addFile then fill them in
 * a chain, and CallGet or CallPost start the request. CallInternal runs each attempt in an
 * AsyncTask that calls ConnectionUtils, using a separate upload call when files are present, and
 * retries on an empty response. The caller gets the status and body through
 * PostAction.whenFinished on the main thread.
 */
package nyx.com.e3laniapplication.helper.v3;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.api.APIUrl;

import org.json.JSONException;

public class BackgroundServices {
    private static BackgroundServices mInstance;
    private static Activity mCtx;
    static String url;
    private HashMap keys;
    private HashMap<String, ArrayList<File>> filesMap;

    private BackgroundServices(Activity ctx) {
        mCtx = ctx;
    }

    /**
     * Only the first call's Activity is kept, but every call clears keys and filesMap and resets
     * url, so a chain must start here and setBaseUrl must come after it.
     */
    public static synchronized BackgroundServices getInstance(Activity ctx) {
        if (mInstance == null) {
            mInstance = new BackgroundServices(ctx);
        }
        mInstance.keys = new HashMap();
        mInstance.filesMap = new HashMap<>();

        url = APIUrl.SERVER;
        return mInstance;
    }

    public BackgroundServices setBaseUrl(String baseUrl) {
        url = baseUrl;
        return mInstance;

    }

    /**
     * Files under the same key build up in one list in the order added, and adding the same file
     * twice keeps it twice.
     */
    public BackgroundServices addFile(String key, File f) {
        if (filesMap.get(key) == null)
            filesMap.put(key, new ArrayList<>());
        filesMap.get(key).add(f);
        return mInstance;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public BackgroundServices addPostParam(String key, String val) {
        keys.put(key, val);
        return mInstance;
    }

    public void CallGet(final PostAction pa) {
        CallInternal(url, keys, filesMap, pa, 0, "get");
    }

    public void CallPost(final PostAction pa) {
        CallInternal(url, keys, filesMap, pa, 0, "post");
    }

    /**
     * try_ counts attempts; an empty response re-runs the whole request with try_ + 1. The request
     * keeps its own parameters and files, so a request built later does not change it.
     */
    private void CallInternal(String url, HashMap<String, String> args, final HashMap<String, ArrayList<File>> files, final PostAction pa, final int try_ , final String moethod) {
        Log.d("PKHTTP3_PARAMS", args.toString() + "\nFILES\n" + files.toString());
        class CostumTask extends AsyncTask<String, Void, String> {
            /**
             * Each attempt's task has its own status, so the status passed on after the last
             * attempt comes from that attempt only.
             */
            private String status = "-1";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // an empty response means the request failed; retry up to 100 times
                if (s.equals(""))
                {
                    if(try_<100) {
                        // Each retry starts a new task at once with no delay and uses the url
                        // parameter captured by this call, not the static field. Because try_
                        // starts at 0, a request makes at most 101 attempts before the toast.
                        CallInternal(url, args, files, pa, try_ + 1 , moethod);
                    }else {
                        Toast.makeText(mCtx, "Netwrok error", Toast.LENGTH_SHORT).show();
                        try {
                            // After the final failure the caller still gets whenFinished, with an
                            // empty response and the last attempt's status.
                            pa.whenFinished(status, s);
                        } catch (JSONException e) {
                            Log.d("JSONPARSE", e.getMessage());
                        }
                    }
                }else{
                    try {
                        // JSON errors thrown by the callback are logged and dropped, and they
                        // never trigger a retry.
                        pa.whenFinished(status, s); //status + response
                    } catch (JSONException e) {
                        Log.d("JSONPARSE", e.getMessage());
                    }
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                // An exception leaves resp empty, which onPostExecute treats as a failed attempt.
                String resp = "";
                try {
                    String[] res = null;
                    // With no files, args is sent using the given method; with files, args is
                    // always sent through the file upload path.
                    if(files.size()==0)
                            res = ConnectionUtils.sendPostRequest(url, args , moethod , SharedPrefManager.getInstance(mCtx).getUser().getToken());
                    else
                            res = ConnectionUtils.sendPostRequestWithFile(url, args , SharedPrefManager.getInstance(mCtx).getUser().getToken(), files);
                    // status keeps this attempt's initial "-1" when the request throws before
                    // this line.
                    status = res[0];
                    resp = res[1];

                } catch (Exception e) {
                    Log.d("ERROR IN CALLBACK " + url + " : ", e.getMessage());
                }
                return resp;
            }
        }
        new CostumTask().execute();
    }
}
