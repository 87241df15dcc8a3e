/*
 * Shows the signed-in user's own ads in a scrolling list that is loaded page by page from the
 * remote service. onCreate wires up the list, a pull-to-refresh gesture and an endless-scroll
 * listener, and each of these calls fetch. fetch sends the stored user id and token along with the
 * running offset current. Its callback merges in only ads not already shown and then advances the
 * offset. A pull to refresh sets the offset back to zero and has fetch rebuild the ads list from
 * the first page.
 */
package nyx.com.e3laniapplication.activities.details.posts;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForAdsPrivate;
import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.Models.RetrofitModels.MyAdsResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.helper.EndlessRecyclerViewScrollListener;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class PostsListActivity extends RootActivity {

    /**
     * Backing list passed to the adapter; fetch appends new ads to it, while a reset fetch first
     * replaces it with a new list.
     */
    ArrayList<AdPreview> ads;
    RecyclerViewAdapterForAdsPrivate adapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressBar loadingCicrcle;
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    private EndlessRecyclerViewScrollListener scrollListener;
    private boolean loading=true;

    /**
     * Offset sent with each request. It grows by 10 after every response that carries a token and
     * goes back to 0 on refresh, so after three successful loads it is 30.
     */
    int current = 0;
    /**
     * Overwritten with the remaining count from each successful response.
     */
    int rem=99999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mSwipeRefreshLayout = findViewById(R.id.swifeRefresh);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        loadingCicrcle=findViewById(R.id.loading_circle);
        TextView title = findViewById(R.id.activity_title);
        title.setText(R.string.my_ads);
        ads = new ArrayList<>();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(PostsListActivity.this, DividerItemDecoration.VERTICAL));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // The offset must be zeroed before fetch(true) so the first page is requested
                // again instead of the next one.
                current=0;
                fetch(true);
            }
        });

        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new RecyclerViewAdapterForAdsPrivate(ads, PostsListActivity.this);
        recyclerView.setAdapter(adapter);

        HeaderFooterInitializer.inflate(PostsListActivity.this,false,null);
        // The first page is requested before the scroll listener is attached; with reset false,
        // the progress circle is shown for it.
        fetch(false);

        // Each time the listener asks for more, fetch(false) requests the page at the current
        // offset; the page and count arguments go unused.
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                fetch(false);
                Snackbar.make(recyclerView,R.string.loading_more,Snackbar.LENGTH_SHORT).show();
            }
        };
        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void fetch(boolean reset){

        // Only non-reset loads show the circle, since a pull to refresh already shows the swipe
        // spinner.
        if (!reset)loadingCicrcle.setVisibility(View.VISIBLE);

        // User id and token are read from the stored user on every call, and current is passed
        // last so the request picks up after the ads already received.
        ConnectionUtils.getServiceInstance().fetchMyAds(SharedPrefManager.getInstance(PostsListActivity.this).getUser().getUser_id(),SharedPrefManager.getInstance(PostsListActivity.this).getUser().getToken(),"user","-1","0",current)
        .enqueue(new Callback<MyAdsResultWithToken>() {
            @Override
            public void onResponse(Call<MyAdsResultWithToken> call, Response<MyAdsResultWithToken> response) {
                // Both indicators are cleared before any branch, so they stop whatever the
                // outcome, including the error path below.
                loadingCicrcle.setVisibility(View.INVISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A response without a token is shown as a toast with its message, and the offset
                // stays where it was.
                if (response.body().getToken() != null) {
                    current+=10;
                    ArrayList<AdPreview> newAds = response.body().getBody().getAds();
                    // On refresh the merged result starts from an empty list, so stale ads are
                    // dropped.
                    if(reset)ads = new ArrayList<>();

                    // contains uses AdPreview equality to skip ads already present, and the
                    // adapter is told only when at least one was added; a page of 10 that overlaps
                    // 4 shown ads adds 6.
                    boolean changed = false;
                    for (int i = 0; i < newAds.size(); i++) {
                        if (!ads.contains(newAds.get(i))) {
                            changed = true;
                            ads.add(newAds.get(i));
                        }
                    }
                    if (changed) {
                        adapter.notifyDataSetChanged();
                    }
                    rem=response.body().getBody().getRemaining();
                } else {
                    Toast.makeText(PostsListActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<MyAdsResultWithToken> call, Throwable t) {
                // Network and HTTP errors show the throwable's message; current is not advanced,
                // so the next load asks for the same page again.
                loadingCicrcle.setVisibility(View.INVISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(PostsListActivity.this,t.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
    }

}
