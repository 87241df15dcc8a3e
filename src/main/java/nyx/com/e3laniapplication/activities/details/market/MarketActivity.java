package nyx.com.e3laniapplication.activities.details.market;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import nyx.com.e3laniapplication.Fragments.MarketContactsFragment;
import nyx.com.e3laniapplication.Fragments.MarketProductsFragment;
import nyx.com.e3laniapplication.Models.RetrofitModels.PublicMarket;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;

/**
 * A market's public page: its ads and its contacts as two tabs. The tabs read the "market" extra
 * through the public field.
 */
public class MarketActivity extends RootActivity {
    /**
     * This field is public so the tab fragments can read the market. It is set before any page is
     * created.
     */
    public PublicMarket market;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As in MarketControlPanel, a missing market closes the screen.
        if ((market = (PublicMarket) getIntent().getSerializableExtra("market")) == null) {
            Toast.makeText(MarketActivity.this, R.string.selected_market_does_not_exist, Toast.LENGTH_SHORT).show();
            finish();
            // super.onCreate still runs before returning, because an activity must call it even
            // when finishing at once.
            super.onCreate(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        // Index 0 is products and 1 is contacts, matching titles by position.
        final Fragment[] pages = {new MarketProductsFragment(), new MarketContactsFragment()};
        final String[] titles = {getString(R.string.market_products_tab), getString(R.string.market_contacts_tab)};
        ViewPager viewPager = findViewById(R.id.viewpager);
        // FragmentPagerAdapter reuses fragments already held by the fragment manager on
        // recreation, so getItem and pages[] are then bypassed.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // Added here, as in MarketControlPanel, so the tabs' own calls find it and do not rewrap
        // the screen while the pager measures them.
        HeaderFooterInitializer.inflate(this, false, null);
    }
}
