/*
 * Management screen for one market, passed in as the serializable "market" extra. Without that
 * extra it shows a message and closes. Otherwise it builds a two-tab pager, with the details-edit
 * fragment first and the statistics fragment second, and wires a button that opens category
 * selection carrying the market's id as an int. The market field is public, so other classes
 * holding this activity can read the market it was opened with.
 */
package nyx.com.e3laniapplication.activities.details.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import nyx.com.e3laniapplication.Fragments.MarketDetailsEditFragment;
import nyx.com.e3laniapplication.Fragments.MarketStatisticsFragment;
import nyx.com.e3laniapplication.Models.RetrofitModels.PublicMarket;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.activities.infinites.SelectCatActivity;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;

public class MarketControlPanel extends RootActivity {
    private ViewPager viewPager;
    public PublicMarket market;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads and null-checks the extra in one step. A missing market stops all setup below,
        // because nothing after this line could run without it.
        if ((market = (PublicMarket) getIntent().getSerializableExtra("market")) == null) {
            Toast.makeText(MarketControlPanel.this, R.string.selected_market_does_not_exist, Toast.LENGTH_SHORT).show();
            finish();
            // Android requires super.onCreate on every path through onCreate, even when the
            // activity is already finishing.
            super.onCreate(savedInstanceState);
            return;
        }
        // The market id must be a decimal integer string; for example, "42" becomes 42, which the
        // button below sends as "market_id".
        final int id = Integer.parseInt(market.getId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_control_panel);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // The tabs are linked before the pager has an adapter. TabLayout picks up the titles from
        // getPageTitle once setupViewPager attaches one.
        tabLayout.setupWithViewPager(viewPager);
        setupViewPager(viewPager);
        HeaderFooterInitializer.inflate(this,false,null);
        findViewById(R.id.post_ad_here).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MarketControlPanel.this, SelectCatActivity.class);
                intent.putExtra("market_id", id);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing beyond the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private TabLayout tabLayout;

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new MarketDetailsEditFragment(), getString(R.string.market_details));
        adapter.addFrag(new MarketStatisticsFragment(), getString(R.string.statis));
        viewPager.setAdapter(adapter);
        // Opens on the first tab, which is market details.
        viewPager.setCurrentItem(0);
    }

    /**
     * Keeps two parallel lists that addFrag grows together, so one position gives both the
     * fragment and its tab title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls this only for a position that has no fragment yet, and gets back the
            // instance added through addFrag.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
