/*
 * Shows the signed-in user's markets in a paged grid and lets them start opening a new one.
 * fetchData sets up the screen and the adapter over the shared items list, then calls loadMore(0)
 * for the first page. onScrollChanged calls loadMore again when the scroll view reaches its
 * bottom. items, current, max, loadingFlag, fab and loading live in the base class. loadingFlag is
 * raised by each request and cleared only after a non-empty page or after retries run out, so
 * scroll events cannot start overlapping requests; current moves forward by 10 per page.
 */
package nyx.com.e3laniapplication.activities.infinites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.slider.library.SliderLayout;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForMyMarkets;
import nyx.com.e3laniapplication.Adapters.Utility;
import nyx.com.e3laniapplication.Customes.EndlessScrollView;
import nyx.com.e3laniapplication.Models.RetrofitModels.MyMarketsResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.BaseRecycleViewActivitySlider;
import nyx.com.e3laniapplication.activities.accounts.LoginActivity;
import nyx.com.e3laniapplication.activities.edits.EditProfile;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyMarkets extends BaseRecycleViewActivitySlider {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The scroll-to-top button shows only past 400 pixels of scroll: y = 401 shows it, y = 400
        // hides it.
        if (y > 400)
            fab.show();
        else
            fab.hide();

        // No more pages are asked for once the list holds max items.
        if ((items.size()) >= max)
            return;
        // We take the last son in the scrollview
        if (!loadingFlag && (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY())) == 0) {
            // Bottom of the last child minus the visible bottom edge is zero only at the exact
            // end. For example, 2000 - (800 + 1200) = 0 loads the next page, and loadingFlag
            // blocks a second request while one is still pending.
            loadMore(0);
        }
    }

    /**
     * Left empty, since fetchData sets the window title through setWindowTitle.
     */
    @Override
    public void setTitle() {

    }

    @Override
    public void fetchData() {

        mDemoSlider = (SliderLayout) findViewById(R.id.slider);
        // The slider and details area stay hidden, while the description and the open-market
        // button stay in use.
        details.setVisibility(View.GONE);

        openmarket = (Button) findViewById(R.id.add_market_btn);
        findViewById(R.id.description).setVisibility(View.VISIBLE);
        openmarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three paths: a guest goes to LoginActivity, a user whose status is
                // "-1" goes to EditProfile, and anyone else gets a confirmation dialog.
                if (SharedPrefManager.getInstance(MyMarkets.this).IsUserLoggedIn()) {
                    if (SharedPrefManager.getInstance(MyMarkets.this).getUser().getStatus().equals("-1")) {
                        Toast.makeText(MyMarkets.this, R.string.verify_to_post, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(MyMarkets.this, EditProfile.class);

                        startActivity(intent);
                    } else {
                        new AlertDialog.Builder(MyMarkets.this)
                                .setTitle(R.string.e3lani_markets)
                                .setMessage(R.string.market_post_declaimer)
                                .setIcon(android.R.drawable.ic_menu_info_details)
                                .setPositiveButton(R.string.open_market, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the positive button opens category selection; the
                                        // negative button has a null listener, so it just
                                        // dismisses the dialog.
                                        startActivity(new Intent(MyMarkets.this, SelectCatForMarketCreation.class));
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                } else {
                    Toast.makeText(MyMarkets.this, R.string.login_to_open_market, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MyMarkets.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        mDemoSlider.setVisibility(View.GONE);
        setWindowTitle(getString(R.string.my_markets));
        setDescription(getString(R.string.mng_markets));
        // The adapter holds the same items list that loadMore appends to, so notifyDataSetChanged
        // is enough to show new pages. Images use Glide's automatic disk caching.
        adapter = new RecyclerViewAdapterForMyMarkets(items, true, this, new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC));
        // The column count comes from Utility.calculateNoOfColumns for the current context.
        mainRecylceView.setLayoutManager(new GridLayoutManager(getApplicationContext(), Utility.calculateNoOfColumns(getApplicationContext())) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        });
        mainRecylceView.setAdapter(adapter);
        // Fetches the first page, with current at its starting offset.
        loadMore(0);

    }

    @Override
    public void loadMore(final int ATTEMPS) {

        loadingFlag = true;
        loading.setVisibility(View.VISIBLE);
        // Asks for the markets of the stored user starting at offset current. Retrofit on Android
        // delivers callbacks on the main thread, so the handlers may touch views directly.
        ConnectionUtils.getServiceInstance().fetchMyMarkets(SharedPrefManager.getInstance(this).getUser().getUser_id(), current).enqueue(new Callback<MyMarketsResultWithToken>() {
            @Override
            public void onResponse(Call<MyMarketsResultWithToken> call, Response<MyMarketsResultWithToken> response) {
                loading.setVisibility(View.GONE);
                // Only a body whose list has at least one entry is appended.
                if (response.body() != null && response.body().getBody() != null && response.body().getBody().size() > 0) {
                    ArrayList items1 = response.body().getBody();
                    for (int i = 0; i < items1.size(); i++)
                        items.add(items1.get(i));
                    adapter.notifyDataSetChanged();
                    // The offset grows by 10 whatever the page size, so a page of 7 still moves
                    // current from 10 to 20.
                    current += 10;
                    loadingFlag = false;
                    if (items.size() == 0) {
                        setDescription(getString(R.string.no_shops_yet));
                        noItemsFound.setVisibility(View.VISIBLE);
                    }
                } else if (items.size() == 0) {
                    // loadingFlag stays true here, so an empty or missing page stops all further
                    // scroll loading; the notice shows only when no market was loaded at all.
                    setDescription(getString(R.string.no_shops_yet));
                    noItemsFound.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<MyMarketsResultWithToken> call, Throwable t) {

                // Each failure retries at once with a higher count. Calls 0 through 9 retry, so up
                // to 11 requests go out. After that the spinner hides and loadingFlag clears, so a
                // later scroll can try again.
                if (ATTEMPS < 10) {
                    loadMore(ATTEMPS + 1);
                } else {
                    loadingFlag = false;
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }
}
