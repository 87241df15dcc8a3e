/*
 * Lists the signed-in user's notifications in a vertical list with dividers, fetched in pages.
 * fetchData sets up the list and calls loadMore(0). onScrollChanged asks for the next page when
 * the scroll view is at its exact bottom. Each request sends the stored user id, the token and the
 * offset current. loadingFlag, shared with the base class, stays raised after an empty page, which
 * ends further loading.
 */
package nyx.com.e3laniapplication.activities.infinites;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.NotificationsAdapter;
import nyx.com.e3laniapplication.Customes.EndlessScrollView;
import nyx.com.e3laniapplication.Models.RetrofitModels.MyNotificationWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.BaseRecycleViewActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyNotifications extends BaseRecycleViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void fetchData() {

        setWindowTitle(getString(R.string.latest_notifications));
        details.setVisibility(View.GONE);
        // The adapter wraps the shared items list, so appending and notifying is all a new page
        // needs.
        adapter = new NotificationsAdapter(items, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mainRecylceView.setLayoutManager(linearLayoutManager);
        // The divider follows the layout manager's orientation, vertical by default.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mainRecylceView.getContext(),
                linearLayoutManager.getOrientation());
        mainRecylceView.addItemDecoration(dividerItemDecoration);
        mainRecylceView.setAdapter(adapter);

        loadMore(0);

    }

    @Override
    public void loadMore(final int ATTEMPS) {
        loadingFlag = true;
        loading.setVisibility(View.VISIBLE);
        // The token goes with the user id, and current picks the page.
        ConnectionUtils.getServiceInstance().getNotifications(SharedPrefManager.getInstance(this).getUser().getUser_id(), SharedPrefManager.getInstance(MyNotifications.this).getUser().getToken(), current).enqueue(new Callback<MyNotificationWithToken>() {
            @Override
            public void onResponse(Call<MyNotificationWithToken> call, Response<MyNotificationWithToken> response) {

                loading.setVisibility(View.GONE);
                if (response.body() != null) {
                    // The body is null-checked twice, which does no harm; an empty list adds
                    // nothing and leaves loadingFlag raised.
                    if (response.body().getBody() != null && response.body().getBody() != null && response.body().getBody().size() > 0) {

                        final ArrayList items1 = response.body().getBody();
                        for (int i = 0; i < items1.size(); i++) {
                            items.add(items1.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        // The offset moves by 10 per non-empty page, whatever the number of rows
                        // it held.
                        current += 10;
                        loadingFlag = false;
                    }
                }
                // This runs after every response, so the empty notice and its text appear only
                // when nothing has been loaded at all.
                if (items.size() == 0) {
                    noItemsFound.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.not_found_text)).setText(R.string.no_notifications_yet);
                    setDescription(getString(R.string.no_notifications_yet));
                }
            }

            @Override
            public void onFailure(Call<MyNotificationWithToken> call, Throwable t) {
                // Up to ten immediate retries follow the first failure, then the spinner hides and
                // loadingFlag clears so scrolling can retry.
                if (ATTEMPS < 10) {
                    loadMore(ATTEMPS + 1);
                } else {
                    loadingFlag = false;
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The button shows beyond 400 pixels of scroll and hides at 400 or less.
        if (y > 400)
            fab.show();
        else
            fab.hide();

        if ((items.size()) >= max)
            return;
        // We take the last son in the scrollview
        if (!loadingFlag && (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() - (scrollView.getHeight() + scrollView.getScrollY())) == 0) {
            // Fires only when the last child's bottom equals height plus scrollY and no request is
            // pending.
            loadMore(0);
        }
    }
}
