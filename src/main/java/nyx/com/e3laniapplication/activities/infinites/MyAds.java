/*
 * Shows the stored user's own ads in a grid that grows as the user scrolls. fetchData sets the
 * texts, builds the private-ads adapter and the grid, and starts loadMore. loadMore asks
 * fetchMyAds for the page at current, using the stored user id and token. Replies with ads are
 * appended and advance the offset; failures, including replies without a body, retry up to ten
 * times.
 */
package nyx.com.e3laniapplication.activities.infinites;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForAdsPrivate;
import nyx.com.e3laniapplication.Adapters.Utility;
import nyx.com.e3laniapplication.Customes.EndlessScrollView;
import nyx.com.e3laniapplication.Models.RetrofitModels.MyAdsResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.BaseRecycleViewActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class MyAds extends BaseRecycleViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void fetchData() {
        setWindowTitle(getString(R.string.my_ads));
        setDescription(getString(R.string.my_ads_hint));


        adapter = new RecyclerViewAdapterForAdsPrivate(items, this);


        // The column count comes from Utility.calculateNoOfColumns on the application context.
        GridLayoutManager g = new GridLayoutManager(getApplicationContext(), Utility.calculateNoOfColumns(getApplicationContext()))
        {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };


        mainRecylceView.setLayoutManager(g);
        mainRecylceView.setAdapter(adapter);

        loadMore(0);

    }

    @Override
    public void loadMore(final int back_off_mode) {
        // loadingFlag is set here and cleared only by a reply carrying ads or by the final
        // failure.
        loadingFlag = true;
        loading.setVisibility(View.VISIBLE);

        ConnectionUtils.getServiceInstance().fetchMyAds(
                SharedPrefManager.getInstance(this).getUser().getUser_id(),
                SharedPrefManager.getInstance(this).getUser().getToken(),
                "user",
                "-1",
                "0",
                current).enqueue(new Callback<MyAdsResultWithToken>()
        {
            @Override
            public void onResponse(Call<MyAdsResultWithToken> call, Response<MyAdsResultWithToken> response) {
                loading.setVisibility(View.GONE);
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Only a non-empty page is appended and advances current by 10. An empty page
                // leaves loadingFlag set, so scrolling asks for nothing more.
                if(response.body().getBody() != null && response.body().getBody().getAds() != null && response.body().getBody().getAds().size() > 0)
                {
                    ArrayList p = response.body().getBody().getAds();
                    for(int a = 0;a<p.size();a++)
                    {
                        items.add(p.get(a));
                    }
                    adapter.notifyDataSetChanged();
                    current = current + 10;
                    loadingFlag = false;
                }



                // With no ads at all, the empty state and the hint about posting are shown.
                if(items.size() == 0)
                {
                    noItemsFound.setVisibility(View.VISIBLE);
                    setDescription(getString(R.string.u_havnt_posted_yet)+","+getString(R.string.my_ads_activity_hint));
                    ((TextView)findViewById(R.id.not_found_text)).setText(R.string.u_havnt_posted_yet);
                }

            }

            @Override
            public void onFailure(Call<MyAdsResultWithToken> call, Throwable t)
            {
                // Modes 0 to 10 allow at most 11 attempts for the page. After the last one,
                // loading clears with no message to the user.
                if(back_off_mode<10)
                    loadMore(back_off_mode+1);
                else {
                    loadingFlag = false;
                    loading.setVisibility(View.GONE);
                }

            }

        });
    }

    @Override
    public void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Same paging rule as the other lists: the fab shows past 400 pixels, and a new page loads
        // only at diff 0, with no load flagged and fewer than max items.
        if (y > 400)
        {
            fab.show();
        }
        else
        {
            fab.hide();

        }
        if (items.size() >= max)
        {
            return;
        }

        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        if (!loadingFlag && diff == 0)
        {
            // reached the bottom: load the next page
            loadMore(0);

        }

    }
}
