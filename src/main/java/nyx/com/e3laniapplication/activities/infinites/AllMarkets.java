/*
 * Lists markets in a paged grid under a banner slider, and offers a button for opening a new
 * market. Paging works as in the companies list: scroll to the bottom, fetch the page at offset
 * current, append and advance by 10, and retry failures up to ten times. The difference is that
 * Market records are added as they are. fetchData picks the banner source from the "target" extra:
 * the server's market_banners list when it is absent, or the cached category with that id
 * otherwise. initBanners then turns the shared banners list into slides, or hides the slider when
 * the list is empty.
 */
package nyx.com.e3laniapplication.activities.infinites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.HashMap;

import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForMarkets;
import nyx.com.e3laniapplication.Adapters.Utility;
import nyx.com.e3laniapplication.Customes.CustomSliderView;
import nyx.com.e3laniapplication.Customes.EndlessScrollView;
import nyx.com.e3laniapplication.Models.Banner;
import nyx.com.e3laniapplication.Models.Category;
import nyx.com.e3laniapplication.Models.Market;
import nyx.com.e3laniapplication.Models.RetrofitModels.MyMarketsResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.BaseRecycleViewActivitySlider;
import nyx.com.e3laniapplication.activities.accounts.LoginActivity;
import nyx.com.e3laniapplication.activities.edits.EditProfile;
import nyx.com.e3laniapplication.activities.external.WebViewActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.BackgroundServices;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;
import nyx.com.e3laniapplication.helper.v2.PostAction;
import nyx.com.e3laniapplication.api.APIUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class AllMarkets extends BaseRecycleViewActivitySlider {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle() {
    }

    @Override
    public void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The floating button follows scroll position alone, independent of paging state.
        if (y > 400) {
            fab.show();
        } else {
            fab.hide();
        }

        // At max items, scrolling no longer triggers requests.
        if (items.size() >= max)
            return;

        // We take the last son in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // Zero only when the viewport bottom lines up exactly with the last child's bottom, for
        // example 2000 - (800 + 1200).
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // A load already in flight blocks another; a fresh load starts at retry 0.
        if (!loadingFlag && diff == 0) {
            loadMore(0);
        }
    }

    /**
     * This list is filled by the network callback, or replaced by a cached category's list, before
     * initBanners reads it.
     */
    ArrayList<Banner> banners = new ArrayList<>();

    /**
     * initBanners reads mDemoSlider, so it may only run after fetchData has looked the slider up.
     */
    void initBanners() {
        if (banners.size() > 0) {
            // url_maps maps the banner index, as a string, to its picture. urls holds the link of
            // the banner at the same index.
            HashMap<String, String> url_maps = new HashMap<>();
            String[] urls = new String[banners.size()];
            for (int j = 0; j < banners.size(); j++) {
                url_maps.put(String.valueOf(j), banners.get(j).getPic());
                urls[j] = banners.get(j).getUrl();
            }

            int i = 0;
            for (String name : url_maps.keySet()) {
                CustomSliderView textSliderView = new CustomSliderView(this);
                textSliderView
                        .description("")
                        .image(url_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                //add your extra information
                textSliderView.bundle(new Bundle());
                // The slide's string key is stored under "extra" in its bundle.
                textSliderView.getBundle()
                        .putString("extra", name);
                final int line = i;
                textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        // A blank or whitespace-only link makes the slide do nothing on click.
                        // Otherwise the trimmed link is passed to WebViewActivity as
                        // "website_address".
                        if (!urls[line].trim().equals("")) {
                            Intent intent = new Intent(AllMarkets.this, WebViewActivity.class);
                            intent.putExtra("website_address", urls[line].trim());
                            AllMarkets.this.startActivity(intent);
                        }
                    }
                });
                i++;
                mDemoSlider.addSlider(textSliderView);
            }
            // Slides use the default transformer, the description animation and a 4000 ms
            // interval.
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            mDemoSlider.setDuration(4000);
        } else {
            // With no banners, the slider is removed from the layout instead of showing empty.
            mDemoSlider.setVisibility(View.GONE);
        }
    }

    @Override
    public void fetchData() {
        // The slider must be assigned here, before either banner branch below calls initBanners.
        mDemoSlider = findViewById(R.id.slider);
        details.setVisibility(View.GONE);
        openmarket = findViewById(R.id.add_market_btn);
        openmarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three outcomes. A logged-out user is sent to LoginActivity. A
                // logged-in user with status "-1" is told to verify and is sent to EditProfile.
                // Anyone else goes on to SelectCatForMarketCreation.
                if (SharedPrefManager.getInstance(AllMarkets.this).IsUserLoggedIn()){
                    if (SharedPrefManager.getInstance(AllMarkets.this).getUser().getStatus().equals("-1")){
                        Toast.makeText(AllMarkets.this, R.string.verify_to_post,Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(AllMarkets.this, EditProfile.class);
                        AllMarkets.this.startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(AllMarkets.this, SelectCatForMarketCreation.class);
                    AllMarkets.this.startActivity(intent);
                } else {
                    Toast.makeText(AllMarkets.this, R.string.login_to_open_market,Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(AllMarkets.this, LoginActivity.class);
                    AllMarkets.this.startActivity(intent);
                }
            }
        });
        // -1 means the activity was opened without a "target" extra.
        int parent = getIntent().getIntExtra("target", -1);
        if (parent == -1) {
            // The banners arrive asynchronously, so initBanners runs only after the request
            // completes. A reply without a "res_body" array raises a JSONException before any
            // banner is added.
            BackgroundServices.getInstance(this).CallGet(APIUrl.SERVER + "api/public/api/v3/app/init?query=market_banners", new PostAction() {
                @Override
                public void whenFinished(String result) throws JSONException {
                    JSONArray array = new JSONObject(result).getJSONArray("res_body");
                    for (int i = 0; i < array.length(); i++) {
                        banners.add(new Banner(array.getJSONObject(i)));
                    }
                    initBanners();
                }
            });
        } else {
            // When several cached categories share the id, the last one wins. When none match,
            // banners stays empty and the slider is hidden.
            ArrayList<Category> categories = SharedPrefManager.getInstance(this).getCatsV2();
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId() == parent) {
                    banners = categories.get(i).getBanners();
                }
            }
            initBanners();
        }

        setWindowTitle(getIntent().getStringExtra("name"));
        setDescription(getString(R.string.market_activity_info));

        adapter = new RecyclerViewAdapterForMarkets(items, true, this, new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC));
        // The column count comes from Utility.calculateNoOfColumns rather than a fixed number as
        // in the companies grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), Utility.calculateNoOfColumns(getApplicationContext())) {
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };
        mainRecylceView.setLayoutManager(gridLayoutManager);

        mainRecylceView.setAdapter(adapter);
        // The first page is requested after the adapter is attached, so results appear as soon as
        // they arrive.
        loadMore(0);

    }

    @Override
    public void loadMore(final int try_) {
        // Set before the call and cleared only by a non-empty page or by exhausted retries, so an
        // empty page stops further scroll loads.
        loadingFlag = true;
        loading.setVisibility(View.VISIBLE);
        ConnectionUtils.getServiceInstance()
                .fetchLatestMarkets(getIntent().getStringExtra("fetch"), getIntent().getIntExtra("target", -1), current)
                .enqueue(new Callback<MyMarketsResultWithToken>() {
                    @Override
                    public void onResponse(Call<MyMarketsResultWithToken> call, Response<MyMarketsResultWithToken> response) {
                        loading.setVisibility(View.GONE);
                        // An error status brings no body and goes the way of a failed call.
                        if (response.body() == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        if (response.body().getBody() != null && response.body().getBody().size() > 0) {
                            ArrayList<Market> ms = response.body().getBody();
                            for (int i = 0; i < ms.size(); i++) {
                                // Unlike the companies list, the Market objects themselves are
                                // shown.
                                items.add(ms.get(i));
                            }
                            adapter.notifyDataSetChanged();
                            current += 10;
                            loadingFlag = false;
                        }
                        // The list can only still be empty here if nothing has ever been loaded,
                        // which means the first page came back empty.
                        if (items.size() == 0) {
                            setDescription(getString(R.string.no_markets_found));
                            noItemsFound.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<MyMarketsResultWithToken> call, Throwable t) {
                        // Retries repeat the same offset, because current moves only after a
                        // non-empty page. The eleventh failure ends the attempts.
                        if (try_ < 10) {
                            loadMore(try_ + 1);

                        } else {
                            loadingFlag = false;
                            loading.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
