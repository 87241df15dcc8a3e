/*
 * Shows one market's profile and lists its ads in a two-column grid that grows page by page. The
 * market comes from the hosting MarketActivity, and onCreateView fills the profile header from it.
 * It also wires the share, edit and scroll-to-top buttons, then calls loadMore(0) to fetch the
 * first page. Each loadMore sends a fetchMarketAds request starting at offset current, and a
 * non-empty reply is appended to ads. onScrollChanged asks for the next page when the scroll view
 * reaches its bottom and no request is pending. The fields ads, current, max and loadingFlag are
 * shared by these two paths.
 */
package nyx.com.e3laniapplication.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForAds;
import nyx.com.e3laniapplication.Customes.EndlessScrollListener;
import nyx.com.e3laniapplication.Customes.EndlessScrollView;
import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.Models.RetrofitModels.MyAdsResultWithToken;
import nyx.com.e3laniapplication.Models.RetrofitModels.PublicMarket;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.details.market.MarketActivity;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;
import nyx.com.e3laniapplication.api.APIUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class MarketProductsFragment extends Fragment implements EndlessScrollListener {
    public ImageView noItemsFound;
    public ProgressBar loading;
    /**
     * onScrollChanged stops paging once ads.size() reaches this, so at 100000 scrolling keeps
     * loading until far more ads are held.
     */
    public int max=100000;
    /**
     * Offset sent as the last argument of fetchMarketAds; it grows by 10 after each non-empty
     * page.
     */
    public int current =0;
    public FloatingActionButton fab;
    ArrayList<AdPreview> ads;
    PublicMarket market;
    RecyclerView recyclerView3;

    /**
     * Set when a request starts and cleared only after a non-empty page or after the last retry,
     * so scrolling cannot start a second request meanwhile.
     */
    public boolean loadingFlag = false;


    RecyclerViewAdapterForAds adapter;
    public EndlessScrollView mainScrollView;
    public RecyclerView mainRecylceView;

    public MarketProductsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_market_products, container, false);

        recyclerView3 = root.findViewById(R.id.recyclerview3);
        GridLayoutManager numberOfColumns = new GridLayoutManager(root.getContext(), 2);
        recyclerView3.setLayoutManager(numberOfColumns);

        // The cast throws a ClassCastException unless the host is a MarketActivity, and its market
        // must already be set, because the calls below dereference it.
        market = ((MarketActivity) getActivity()).market;
        // The cover is loaded only when the URL is non-blank; otherwise the layout's own image
        // stays.
        if (market.getCover() != null && !market.getCover().trim().equals("")) {

            Glide.with(this)
                    .load(market.getCover())
                    .into((ImageView) root.findViewById(R.id.market_cover_pic));

        }


        FloatingActionButton fabShare = root.findViewById(R.id.fabShare);
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text ends with the server base followed by w/market.php?id= and the
                // market id, so a market with id 42 ends in w/market.php?id=42.
                String text = getString(R.string.check) + " " + market.getName() + getString(R.string.on_e3lani) + " \r\n" + getString(R.string.on_this_url) + "\r\n" + APIUrl.SERVER + "w/market.php?id=" + market.getId();
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_post));
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
        });


        ((TextView) root.findViewById(R.id.num_ads)).setText(market.getNum_ads());
        ((TextView) root.findViewById(R.id.rating_text)).setText("" + market.getAvg_rate());
        ((RatingBar) root.findViewById(R.id.rating_indicator)).setRating(market.getAvg_rate());
        ((TextView) root.findViewById(R.id.ad_num_views)).setText(market.getSum_views());

        // && stops at the login check, so getUser() is consulted only for a logged-in user, and
        // the edit button appears only when that user's id equals the market's manager id.
        if (SharedPrefManager.getInstance(getActivity()).IsUserLoggedIn() && SharedPrefManager.getInstance(getActivity()).getUser().getUser_id().equals(market.getManager_id())) {
            Button editBtn = root.findViewById(R.id.edit_this_market);
            editBtn.setVisibility(View.VISIBLE);
            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GlobalLoading.class);
                    intent.putExtra("w", 7);
                    // parseInt throws a NumberFormatException if the market id is not numeric
                    // text.
                    intent.putExtra("id", Integer.parseInt(market.getId()));
                    startActivity(intent);
                    // Finishing here closes the market screen once the loading activity is
                    // started.
                    getActivity().finish();
                }
            });
        }
        ((TextView) root.findViewById(R.id.market_name_view)).setText(market.getName());
        ((TextView) root.findViewById(R.id.market_details_view)).setText(market.getDescription());


        ((TextView) root.findViewById(R.id.market_city_view)).setText(market.getCity() + " " + market.getAddress());


        mainScrollView = root.findViewById(R.id.heart_scroll_view);
        // Registers this fragment so its onScrollChanged receives every scroll of the outer view,
        // which drives both the fab and paging.
        mainScrollView.setScrollViewListener(this);

        noItemsFound = root.findViewById(R.id.no_items_found);

        loading = (ProgressBar) root.findViewById(R.id.loading);
        fab = root.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainScrollView.scrollTo(0, 0);
            }
        });

        Glide.with(this)
                .load(market.getCat_icon())
                .into((ImageView) root.findViewById(R.id.cat_icon_holder));


        ads = new ArrayList<>();
        // loadMore appends to this same ads list and then calls notifyDataSetChanged to redraw the
        // grid.
        adapter = new RecyclerViewAdapterForAds(ads, getActivity(), false);
        recyclerView3.setAdapter(adapter);


        // Turns off the grid's nested scrolling so the enclosing EndlessScrollView does the
        // scrolling that onScrollChanged watches.
        recyclerView3.setNestedScrollingEnabled(false);

        // Fetches the first page with the retry count at 0 and current at 0.
        loadMore(0);
        HeaderFooterInitializer.inflate(getActivity(),false,null);
        return root;
    }




    /**
     * try_ counts how many times the current page has been retried; scroll-triggered calls always
     * pass 0.
     */
    public void loadMore(final int try_) {
        loadingFlag = true;
        loading.setVisibility(View.VISIBLE);
        // The user id and token come from SharedPrefManager on every call, and current picks the
        // page, so after two full pages the request starts at 20.
        Call<MyAdsResultWithToken> call = ConnectionUtils.getServiceInstance().fetchMarketAds(SharedPrefManager.getInstance(getActivity()).getUser().getUser_id(), SharedPrefManager.getInstance(getActivity()).getUser().getToken(), "market",  market.getId(), "-1", "0", current);
        call.enqueue(new Callback<MyAdsResultWithToken>() {
            @Override
            public void onResponse(Call<MyAdsResultWithToken> call, Response<MyAdsResultWithToken> response) {
                loading.setVisibility(View.GONE);
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Null ads or an empty list adds nothing and leaves current and loadingFlag
                // unchanged.
                if (response.body().getBody() != null && response.body().getBody().getAds() != null && response.body().getBody().getAds().size() > 0) {
                    ArrayList<AdPreview> posts = response.body().getBody().getAds();
                    for (int i = 0; i < posts.size(); i++) {
                        ads.add(posts.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    // For example, a first reply of 10 ads leaves ads at 10 items and current at
                    // 10, which the next request sends.
                    current += 10;
                    loadingFlag = false;
                    if (posts.size() == 0) {
                        max = ads.size();
                    }


                }
                // The placeholder is shown only while no ad has been added, and this class never
                // hides it again.
                if (ads.size() ==0){
                    noItemsFound.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void onFailure(Call<MyAdsResultWithToken> call, Throwable t) {
                // retry up to 10 times before giving up
                if (try_ < 10) {
                    // loadingFlag stays true across retries, so scrolling cannot start a parallel
                    // request; with try_ running 0 to 9 the page is attempted at most 11 times.
                    loadMore(try_ + 1);
                } else {
                    // Clearing the flag after the last attempt lets a later scroll start over with
                    // loadMore(0).
                    loadingFlag = false;
                    loading.setVisibility(View.GONE);
                }
            }
        });


    }

    @Override
    public void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldx, int oldy)
    {
        // The scroll-to-top button shows only once the view is scrolled more than 400 pixels down.
        if (y > 400) {
            fab.show();
        } else {
            fab.hide();
        }
        if (ads.size() >= max)
            return;
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

        // For example, a last child ending at 3000 with a view height of 1800 and a scrollY of
        // 1200 gives a diff of 0. Only an exact 0 triggers a load.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // load the next page once the bottom is reached
        if (diff == 0 && !loadingFlag) {
            loadMore(0);
        }
    }


}
