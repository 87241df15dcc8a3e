package nyx.com.e3laniapplication.helper;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Keeps links inside the WebView and hides the screen's loader once a page has loaded.
 */
public class AppWebViewClients extends WebViewClient {
    private ProgressBar loader;

    public AppWebViewClients(ProgressBar loader) {
        this.loader = loader;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps navigation in this WebView rather than
        // handing it to an outside browser.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This runs for every finished page; hiding an already hidden loader has no effect.
        loader.setVisibility(View.GONE);
    }
}
