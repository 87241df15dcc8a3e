/*
 * Shows a set of images full screen with no title bar, in a swipeable pager. The "pics" array goes
 * to SlidingImage_Adapter, the "title" extra fills the title text, and the pager opens at the
 * "index" extra, or at 0 when that extra is absent.
 */
package nyx.com.e3laniapplication.activities.details;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import nyx.com.e3laniapplication.Adapters.SlidingImage_Adapter;
import nyx.com.e3laniapplication.R;

public class ZoomableImageFullScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.fadin, R.anim.fadout);
        super.onCreate(savedInstanceState);
        // Android only accepts a window feature request before the content view is set, so this
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_zoomable_image_full_screen);
        String[] pics = getIntent().getStringArrayExtra("pics");
        ViewPager mPager = findViewById(R.id.pager);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        SlidingImage_Adapter adapter = new SlidingImage_Adapter(ZoomableImageFullScreen.this, pics);
        mPager.setAdapter(adapter);
        // For example, index 3 with five pictures opens on the fourth one.
        mPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
