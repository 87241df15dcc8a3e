/*
 * Shows the results of a search for the query passed in the launching intent. Ads appear in a
 * vertical list that grows page by page, with horizontal strips of markets and companies above or
 * beside it. onCreate binds the views and calls fetchData, which builds the three adapters over
 * the ads, markets and companies lists and starts the first loadMore. Each loadMore sends the
 * query with the offset in current; its reply appends ads, advances current, fills the strips and
 * rewrites the summary line. onScrollChanged calls loadMore again when the scroll view reaches its
 * exact bottom, and loadingFlag keeps loads from overlapping.
 */
package nyx.com.e3laniapplication.activities.infinites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.LinkedList;

import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForAdsV2;
import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForCompanies;
import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForMarkets;
import nyx.com.e3laniapplication.Customes.EndlessScrollListener;
import nyx.com.e3laniapplication.Customes.EndlessScrollView;
import nyx.com.e3laniapplication.Models.CompanyLogo;
import nyx.com.e3laniapplication.Models.Market;
import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.Models.RetrofitModels.GlobalResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.activities.details.posts.PostActivity;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GlobalSearchResults extends RootActivity implements EndlessScrollListener {
    public Button craete_order;
    public TextView title;
    public TextView details;
    public RecyclerView mainRecylceView;
    public RecyclerView marketsRecycleview;
    public RecyclerView companiesRecycleView;
    public ImageView noItemsFound;
    public View loading;
    public EndlessScrollView mainScrollView;
    public RecyclerView.Adapter adapterMarkets;
    /**
     * The activity appends to these lists and then calls notifyDataSetChanged on the adapter built
     * over each one.
     */
    public ArrayList markets;
    public RecyclerView.Adapter adapterads;
    public ArrayList ads;
    public RecyclerView.Adapter adapteComps;
    public ArrayList companies;
    /**
     * Ceiling on ads.size(); once it is reached, onScrollChanged stops asking for more pages.
     */
    public int max = 100000;
    /**
     * Offset sent to searchAll as a string. It grows by 10 after each reply that carries an ads
     * section, so the second page asks for "10".
     */
    public int current = 0;
    /**
     * Set at the start of loadMore and kept until a reply arrives or the retries run out;
     * onScrollChanged starts no load while it is set.
     */
    public boolean loadingFlag = false;
    public FloatingActionButton fab;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // The layout and toolbar are installed before super.onCreate is called; every view bound
        // below comes from this layout.
        this.setContentView(R.layout.activity_global_search_results);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        super.onCreate(savedInstanceState);


        craete_order = (Button) findViewById(R.id.create_order);
        title = (TextView) findViewById(R.id.title);
        details = (TextView) findViewById(R.id.description);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mainRecylceView = (RecyclerView) findViewById(R.id.recyclerview5);
        marketsRecycleview = (RecyclerView) findViewById(R.id.recyclerview_markets);
        companiesRecycleView = (RecyclerView) findViewById(R.id.recyclerview_comps);
        mainScrollView = (EndlessScrollView) findViewById(R.id.heart_scroll_view);
        // Scroll events from this view drive both the fab visibility and the paging in
        // onScrollChanged.
        mainScrollView.setScrollViewListener(this);
         noItemsFound = (ImageView) findViewById(R.id.no_items_found);
        loading = findViewById(R.id.loading);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Jumps the outer scroll view back to its top.
                        mainScrollView.scrollTo(0, 0);

                    }
                }
        );


        // Created empty before fetchData builds the adapters over them.
        ads = new ArrayList();
        markets = new ArrayList();
        companies = new ArrayList();

        HeaderFooterInitializer.inflate(this,false,null);

        fetchData();
    }

    public void setWindowTitle(String a)
    {
        title.setText(a);
    }

    public void setDescription(String a)
    {
        details.setText(a);
    }

    @Override
    public void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldx, int oldy) {

        // The fab appears once the view has scrolled past 400 pixels and hides at 400 or less.
        if(y > 400)
        {
            fab.show();
        }
        else
        {
            fab.hide();
        }
        if (ads.size() >= max)
        {
            return;
        }

        // The last child is the scrollable content, and diff is how far its bottom lies below the
        // visible bottom edge. Example: content bottom 2000, view height 800 and scrollY 1200 give
        // diff 0 and a new page; scrollY 1150 gives 50 and nothing.
        View view = scrollView.getChildAt(scrollView.getChildCount()-1);

        int diff = (view.getBottom()-(scrollView.getHeight() + scrollView.getScrollY()));

        if (!loadingFlag && diff == 0)
        {
            // reached the bottom: load the next page
            loadMore(0);

        }

    }

    public void fetchData()
    {


        setWindowTitle(getString(R.string.searching)+" "+getIntent().getStringExtra("query"));
        setDescription(getString(R.string.result_here));



        // Clicking an ad opens PostActivity with that ad's full field as the "post" extra, looked
        // up by position in ads.
        adapterads = new RecyclerViewAdapterForAdsV2(ads, this, new LinkedList<>())
        {
            @Override
            public void imageClicked(int position, int id) {
                Intent newIntent = new Intent(context, PostActivity.class);
                newIntent.putExtra("post",((AdPreview)GlobalSearchResults.this.ads.get(position)).full);
                context.startActivity(newIntent);
            }
        };

        adapteComps = new RecyclerViewAdapterForCompanies(companies,this,false);
        adapterMarkets = new RecyclerViewAdapterForMarkets(markets, false, this, null);


        mainRecylceView.setLayoutManager(new LinearLayoutManager(this));


        marketsRecycleview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        companiesRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));

        marketsRecycleview.setAdapter(adapterMarkets);
        companiesRecycleView.setAdapter(adapteComps);
        mainRecylceView.setAdapter(adapterads);


        loadMore(0);

    }


    /**
     * back_off_mode counts retries of the same page: 0 for a fresh request, raised by one on each
     * failure.
     */
    public void loadMore(final int back_off_mode)
    {
        loadingFlag = true;
        loading.setVisibility(View.VISIBLE);


         // The page offset goes with the query. current changes only in onResponse, so a retry
         // asks for the same page.
         ConnectionUtils.getServiceInstance().searchAll(getIntent().getStringExtra("query"),""+current).enqueue(new Callback<GlobalResultWithToken>() {
            @Override
            public void onResponse(Call<GlobalResultWithToken> call, Response<GlobalResultWithToken> response) {
                loadingFlag = false;
                loading.setVisibility(View.INVISIBLE);
                // Only a reply with a body and an ads section advances the offset and appends ads;
                // every reply still clears the loading state above.
                if (response.body() != null && response.body().getBody().getAds() != null) {
                    current = current + 10;

                    ArrayList p = response.body().getBody().getAds().getAds();
                    for (int a = 0; a < p.size(); a++) {
                        ads.add(p.get(a));
                    }
                    adapterads.notifyDataSetChanged();
                }


                // The empty-state image is shown whenever nothing has been collected, whatever
                // this reply held.
                if(ads.size() == 0)
                {
                    noItemsFound.setVisibility(View.VISIBLE);
                }

                // nothing to summarize without a body and its ads section
                if (response.body() == null || response.body().getBody().getAds() == null)
                {
                    return;
                }

                // The markets and companies of every reply that reaches this point are appended,
                // so later pages add to the strips too.
                ArrayList s = response.body().getBody().getMarkets();
                ArrayList s2 = response.body().getBody().getCompanies();

                // Summary line: the total post count reported by the server, then the sizes of
                // this reply's market and company lists, then the query.
                details.setText(getString(R.string.search_results)+" : "+response.body().getBody().getAds().getTotal()+" "+getString(R.string.post)+" , "+s.size()+"  "+getString(R.string.market)+" , "+s2.size()+" "+getString(R.string.trade_act)+" "+getString(R.string.belongs_to)+" "+getIntent().getStringExtra("query"));

                if(s.size() > 0)
                {
                    for (int a = 0; a < s.size(); a++) {
                        markets.add(s.get(a));
                    }
                    adapterMarkets.notifyDataSetChanged();
                    findViewById(R.id.markets_view).setVisibility(View.VISIBLE);
                }

                if(s2.size() > 0)
                {
                    for (int a = 0; a < s2.size(); a++) {
                        // Company entries arrive as Market objects and are repacked into
                        // CompanyLogo from their id, icon, name, views count and city.
                        companies.add(new CompanyLogo(((Market)s2.get(a)).getId(),
                                ((Market)s2.get(a)).getIcon(),
                                ((Market)s2.get(a)).getName(),
                                ((Market)s2.get(a)).getViews_count(),
                                ((Market)s2.get(a)).getCity()));
                    }
                    adapteComps.notifyDataSetChanged();
                    findViewById(R.id.comps_view).setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onFailure(Call<GlobalResultWithToken> call, Throwable t) {

                // Failures retry at once with the next mode, so modes 0 through 10 give at most 11
                // attempts, and loadingFlag stays set meanwhile. After the eleventh failure the
                // spinner hides and the error message is shown as a toast.
                if(back_off_mode < 10)
                    loadMore(back_off_mode+1);
                else {
                    loadingFlag = false;
                    loading.setVisibility(View.INVISIBLE);
                    Toast.makeText(GlobalSearchResults.this,t.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
