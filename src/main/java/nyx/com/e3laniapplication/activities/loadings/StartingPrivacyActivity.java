/*
 * Shows the privacy text in a WebView and lets the user continue only after checking the agree
 * button. Continue saves "no" and "firsttime" through SharedPrefManager.saveData and closes the
 * screen, while back closes the whole task.
 */
package nyx.com.e3laniapplication.activities.loadings;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;
import nyx.com.e3laniapplication.helper.AppWebViewClients;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.api.APIUrl;

public class StartingPrivacyActivity extends MainActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes only this screen; finishAffinity also finishes the
        // activities below it in the task, so declining leaves the app instead of revealing an
        // earlier screen.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_starting_privacy);

        ((RadioButton) findViewById(R.id.agree_box)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On every change, the continue button's enabled state follows isChecked.
                if (isChecked)
                    findViewById(R.id.go_continue).setEnabled(true);
                else
                    findViewById(R.id.go_continue).setEnabled(false);
            }
        });

        findViewById(R.id.go_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefManager.getInstance(getApplicationContext()).saveData("no", "firsttime");
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setWebViewClient(new AppWebViewClients((ProgressBar) findViewById(R.id.loader)));
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient());
        // Requests the privacy page (t=privacy) in Arabic (lang=ar) from the server address in
        // APIUrl.SERVER, with JavaScript turned off.
        webView.loadUrl(APIUrl.SERVER + "w/info.php?t=privacy&lang=ar");

    }

}
