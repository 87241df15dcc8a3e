/*
 * Loads the address from the website_address extra in a WebView with JavaScript enabled.
 * AppWebViewClients keeps followed links inside the view and hides the loader when a page
 * finishes.
 */
package nyx.com.e3laniapplication.activities.external;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;
import nyx.com.e3laniapplication.helper.AppWebViewClients;

/**
 * In-app browser for the URL in the "website_address" extra.
 */
public class WebViewActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        // The loader is handed to the client because onPageFinished there is what hides it.
        webView.setWebViewClient(new AppWebViewClients((ProgressBar) findViewById(R.id.loader)));
        // A WebChromeClient lets pages show JavaScript dialogs, which a WebView without one
        // ignores.
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(getIntent().getStringExtra("website_address"));
    }
}
