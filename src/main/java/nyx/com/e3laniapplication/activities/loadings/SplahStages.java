/*
 * Shows a full-screen splash pager with no title bar, paging through four drawables in the order
 * they are added to the list given to Splash_Adapter.
 */
package nyx.com.e3laniapplication.activities.loadings;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.Splash_Adapter;
import nyx.com.e3laniapplication.R;

public class SplahStages extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException, so this call comes before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splah_stages);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        ArrayList<Integer> tmp = new ArrayList<>();
        tmp.add(R.drawable.splah_1);
        tmp.add(R.drawable.splah_2);
        tmp.add(R.drawable.splah_3);
        tmp.add(R.drawable.splah_4);
        Splash_Adapter splashAdapter = new Splash_Adapter(this, tmp);
        viewPager.setAdapter(splashAdapter);
    }
}
