/*
 * Runs blocking HTTP calls through one shared OkHttpClient and returns each reply as a two-element
 * array: the status code as text, then the body. Form posts and multipart uploads both go through
 * send, which adds the token header and closes the response. execute() blocks the calling thread
 * until the reply is read.
 */
package nyx.com.e3laniapplication.helper.v3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the requests built by BackgroundServices; each returns {status code, response body}.
 */
public class ConnectionUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String[] sendPostRequest(String url, HashMap<String, String> args, String method, String token) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        // Only the exact lowercase "post" gets a form body. Any other method value leaves the
        // builder at its default GET, and args are ignored.
        if (method.equals("post")) {
            FormBody.Builder form = new FormBody.Builder();
            // Entries with a null value are skipped rather than added to the form.
            for (Map.Entry<String, String> e : args.entrySet())
                if (e.getValue() != null)
                    form.add(e.getKey(), e.getValue());
            request.post(form.build());
        }
        return send(request, token);
    }

    public static String[] sendPostRequestWithFile(String url, HashMap keys, String token, HashMap<String, ArrayList<File>> files) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Every key and value goes through toString, so a null value throws NullPointerException
        // here.
        for (Object key : keys.keySet())
            body.addFormDataPart(key.toString(), keys.get(key).toString());
        // Each file in a list becomes its own part under the same field name, sent as
        // application/octet-stream with the file's name.
        for (Map.Entry<String, ArrayList<File>> e : files.entrySet())
            for (File f : e.getValue())
                body.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), f));
        return send(new Request.Builder().url(url).post(body.build()), token);
    }

    private static String[] send(Request.Builder request, String token) throws IOException {
        // A null token sends the request with no token header.
        if (token != null)
            request.header("token", token);
        // try-with-resources closes the response after string() has read the whole body into
        // memory.
        try (Response response = client.newCall(request.build()).execute()) {
            return new String[]{String.valueOf(response.code()), response.body().string()};
        }
    }
}
