/*
 * Loads the "ads" section once on creation and shows it in two places. The static pictures and
 * middle-slider banners go into one vertical list, and an optional external page opens in a
 * closable web view. Everything happens inside the request callback, so nothing but the loading
 * view is shown until the reply arrives.
 */
package nyx.com.e3laniapplication.activities.infinites;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForBanners;
import nyx.com.e3laniapplication.Models.Banner;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.helper.AppWebViewClients;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.BackgroundServices;
import nyx.com.e3laniapplication.helper.v2.PostAction;
import nyx.com.e3laniapplication.api.APIUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banners);
        BackgroundServices.getInstance(this).CallGet(APIUrl.SERVER + "api/public/api/v3/app/init?query=ads", new PostAction() {
            @Override
            public void whenFinished(String result) throws JSONException {
                // The spinner is hidden as soon as a reply arrives, before any parsing is done.
                findViewById(R.id.loading).setVisibility(View.GONE);
                // The reply must hold a "res_body" object with both arrays. A missing key raises
                // JSONException and stops the rest of this method.
                JSONObject object = new JSONObject(result).getJSONObject("res_body");
                JSONArray banners = object.getJSONArray("middle_slider");
                JSONArray images = object.getJSONArray("static_pics");
                ArrayList<Banner> arrayList = new ArrayList<>();
                // Static pictures come first, each wrapped in a Banner that sets only its
                // "contents" and uses "-1" for the other three fields. Slider banners follow in
                // server order.
                for (int i = 0; i < images.length(); i++) {
                    arrayList.add(new Banner(images.getJSONObject(i).getString("contents"), "-1", "-1", "-1"));
                }
                for (int i = 0; i < banners.length(); i++) {
                    arrayList.add(new Banner(banners.getJSONObject(i)));
                }
                // With nothing to show, the list is left without a layout manager or adapter.
                if (arrayList.size() > 0) {
                    RecyclerView middleView = findViewById(R.id.middle_banners);
                    middleView.setLayoutManager(new LinearLayoutManager(BannersActivity.this));
                    RecyclerViewAdapterForBanners adapterForBanners = new RecyclerViewAdapterForBanners(arrayList, BannersActivity.this);
                    middleView.setAdapter(adapterForBanners);
                }
                String url = object.getString("external_web_url");

                // Only a non-blank "external_web_url" makes the web container visible and loads
                // it.
                if (!url.trim().equals("")) {
                    findViewById(R.id.web_container).setVisibility(View.VISIBLE);
                    WebView webView = findViewById(R.id.webview);
                    // JavaScript stays off even though window opening by script is allowed below.
                    webView.getSettings().setJavaScriptEnabled(false);
                    webView.setWebViewClient(new AppWebViewClients((ProgressBar) findViewById(R.id.web_loader)));
                    webView.getSettings().setAppCacheEnabled(true);
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.getSettings().setAllowFileAccess(true);
                    webView.setVerticalScrollBarEnabled(true);
                    webView.setWebChromeClient(new WebChromeClient());
                    // A logged-in user's id is appended with "&", so a URL such as "…?a=1" becomes
                    // "…?a=1&id=42". A logged-out user gets the URL unchanged.
                    webView.loadUrl(url + ((SharedPrefManager.getInstance(BannersActivity.this).IsUserLoggedIn()) ? "&id="
                            + SharedPrefManager.getInstance(BannersActivity.this)
                            .getUser().getUser_id() : ""));

                    // Closing only hides the container; the page stays loaded in the web view.
                    findViewById(R.id.close_web).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            findViewById(R.id.web_container).setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }
}
