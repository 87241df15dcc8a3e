/*
 * Lists the logged-in user's favourite ads in a grid, inside the screen frame that
 * `BaseRecycleViewActivity` provides. `fetchData` sets the titles and the adapter, then calls
 * `loadMore(0)`. `loadMore` asks `fetchMyAds` for the "favourite" list from offset `current` and
 * appends each non-empty page to `items`. Reaching the bottom of the scroll view loads the next
 * page, and failed calls retry up to ten times.
 */
package nyx.com.e3laniapplication.activities.infinites;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForAds;
import nyx.com.e3laniapplication.Adapters.Utility;
import nyx.com.e3laniapplication.Customes.EndlessScrollView;
import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.Models.RetrofitModels.MyAdsResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.BaseRecycleViewActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class FavourieAds extends BaseRecycleViewActivity {
    @Override
    public void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldx, int oldy) {

        if (y > 400) {
            fab.show();
        } else {
            fab.hide();
        }
        if (items.size() >= max)
            return; // if we've hit our set limit do nothing!
        // If we are at the bottom of the scrollview
        View view =  scrollView.getChildAt(scrollView.getChildCount() - 1);
        // Zero when the last child's bottom lines up with the visible bottom, meaning the user has
        // scrolled to the end.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));

        if (!loadingFlag && diff == 0) {
            loadMore(0);
        }
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void fetchData() {
        setWindowTitle(getString(R.string.favourite));
        setDescription(getString(R.string.favourite_desc));
        loading.setVisibility(View.GONE);
        setDescription(getString(R.string.favourite_desc));
        adapter = new RecyclerViewAdapterForAds(items, FavourieAds.this, false);
        mainRecylceView.setLayoutManager(new GridLayoutManager(getApplicationContext(), Utility.calculateNoOfColumns(getApplicationContext())));
        mainRecylceView.setAdapter(adapter);
        loadMore(0);

    }

    @Override
    public void loadMore(final int i) {
        loadingFlag = true;
        loading.setVisibility(View.VISIBLE);
        // Requests the "favourite" list for the stored user from offset `current`; the user must
        // be logged in, since both id and token are read from the stored user.
        Call<MyAdsResultWithToken> query = ConnectionUtils.getServiceInstance().fetchMyAds(SharedPrefManager.getInstance(FavourieAds.this).getUser().getUser_id(), SharedPrefManager.getInstance(FavourieAds.this).getUser().getToken(), "favourite", "-1", "0", current);
        query.enqueue(new Callback<MyAdsResultWithToken>() {
            @Override
            public void onResponse(Call<MyAdsResultWithToken> call, Response<MyAdsResultWithToken> response) {
                loading.setVisibility(View.GONE);
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Only a non-empty page updates the count, the list and the offset, and only here
                // is `loadingFlag` cleared, so after an empty page scrolling requests nothing
                // more.
                if (response.body().getBody() != null && response.body().getBody().getAds() != null && response.body().getBody().getAds().size() > 0) {
                    // The server's total becomes the paging limit checked in `onScrollChanged`.
                    max = response.body().getBody().getTotal();
                    setDescription(getString(R.string.favourite_desc) + " \n" + max + " " + getString(R.string.in_your_favourite));
                    ArrayList<AdPreview> datas = response.body().getBody().getAds();
                    for (int i = 0; i < datas.size(); i++) {
                        items.add(datas.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    // The offset advances by a fixed 10 per non-empty page.
                    current += 10;
                    loadingFlag = false;

                }
                // With no favourites at all, the empty image appears and both texts say the
                // favourites list is empty.
                if (items.size() == 0) {
                    noItemsFound.setVisibility(View.VISIBLE);
                    setDescription(getString(R.string.fav_is_empty));
                    ((TextView) findViewById(R.id.not_found_text)).setText(R.string.fav_is_empty);
                }
            }

            @Override
            public void onFailure(Call<MyAdsResultWithToken> call, Throwable t) {
                // Each failure retries with `i + 1`; calls with i from 0 to 10 give at most 11
                // attempts, after which the loading state is cleared.
                if (i < 10) {
                    loadMore(i + 1);
                } else {
                    loadingFlag = false;
                    loading.setVisibility(View.GONE);
                }
            }
        });

    }

}
