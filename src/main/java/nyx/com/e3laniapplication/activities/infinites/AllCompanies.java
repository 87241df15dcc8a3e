/*
 * Shows a paged, two-column grid of companies built from market records. fetchData sets the title
 * and description and hides details. It then attaches an adapter over the shared items list and
 * asks for the first page. onScrollChanged asks for the next page when the scroll view reaches the
 * bottom of its last child, unless a request is already running or items has reached max. Each
 * loadMore response turns the Market records into CompanyLogo entries, appends them, advances
 * current by 10 and clears loadingFlag. A failed call is retried with a rising counter until the
 * counter passes 10.
 */
package nyx.com.e3laniapplication.activities.infinites;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForCompanies;
import nyx.com.e3laniapplication.Customes.EndlessScrollView;
import nyx.com.e3laniapplication.Models.CompanyLogo;
import nyx.com.e3laniapplication.Models.Market;
import nyx.com.e3laniapplication.Models.RetrofitModels.MyMarketsResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.BaseRecycleViewActivity;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class AllCompanies extends BaseRecycleViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle() {
    }

    @Override
    public void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The floating button depends only on scroll position: it is shown past 400 px, and this
        // happens before any of the paging checks below.
        if (y > 400) {
            fab.show();
        } else {
            fab.hide();
        }

        // Once items holds max entries, no further page is requested, however far the user
        // scrolls.
        if (items.size() >= max)
            return;

        // We take the last son in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // diff is zero only when the visible bottom meets the last child's bottom exactly. For
        // example, child bottom 2000, height 800 and scrollY 1200 give 0 and trigger a load, while
        // scrollY 1199 gives 1 and does not.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // loadingFlag keeps the repeated scroll events from sending a second request while one is
        // pending. Each new load starts with retry count 0.
        if (!loadingFlag && diff == 0) {
            loadMore(0);
        }
    }

    @Override
    public void fetchData() {
        setWindowTitle(getIntent().getStringExtra("name"));
        setDescription(getString(R.string.compaies_list_info));

        details.setVisibility(View.GONE);
        // The adapter wraps the same items list that loadMore appends to, so notifyDataSetChanged
        // is enough to show new pages.
        adapter = new RecyclerViewAdapterForCompanies(items, this, true);
        mainRecylceView.setLayoutManager(new GridLayoutManager(this, 2));

        mainRecylceView.setAdapter(adapter);
        // This is the first page, requested at whatever offset current holds.
        loadMore(0);

    }

    @Override
    public void loadMore(final int try_) {
        // The flag is cleared only by a non-empty page or by the final failed retry. An empty page
        // leaves it set, so scrolling then requests nothing more.
        loadingFlag = true;
        loading.setVisibility(View.VISIBLE);
        // The "fetch" and "target" extras select what is listed, with target defaulting to -1 when
        // absent. current is the paging offset.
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
                                // Each Market keeps only its id, icon, name, views count and city
                                // in the CompanyLogo.
                                items.add(new CompanyLogo(ms.get(i).getId(), ms.get(i).getIcon(), ms.get(i).getName(), ms.get(i).getViews_count(), ms.get(i).getCity()));
                            }
                            adapter.notifyDataSetChanged();
                            // The offset moves forward only after a non-empty page, so a retry
                            // repeats the same offset.
                            current += 10;
                            loadingFlag = false;
                        }
                        // Shown when nothing has been found at all, that is, after an empty first page.
                        if (items.size() == 0) {
                            setDescription(getString(R.string.no_companies_found));
                            ((TextView)findViewById(R.id.not_found_text)).setText(R.string.no_companies_found);
                            noItemsFound.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<MyMarketsResultWithToken> call, Throwable t) {
                        // try_ is 0 on the first call and 1 to 10 on retries, allowing up to 11
                        // requests in total. After the last one fails, the flag and spinner are
                        // reset so scrolling can try again.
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
