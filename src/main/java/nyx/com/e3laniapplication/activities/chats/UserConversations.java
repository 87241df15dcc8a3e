/*
 * Lists the signed-in user's conversations, ten per page, in a swipe-refreshable RecyclerView.
 * fetch requests the page at offset current and, on an accepted reply, appends its rows, advances
 * current by 10 and records in isMore whether that page had any rows. The endless-scroll listener
 * calls fetch while isMore holds, and a swipe refresh puts in a new list and adapter and restarts
 * from offset 0. Failed calls, error statuses included, are retried straight away up to ten times
 * before an error is shown.
 */
package nyx.com.e3laniapplication.activities.chats;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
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

import nyx.com.e3laniapplication.Adapters.ConversationsAdapter;
import nyx.com.e3laniapplication.Customes.Utils;
import nyx.com.e3laniapplication.Models.RetrofitModels.ConverstaionRow;
import nyx.com.e3laniapplication.Models.RetrofitModels.ConverstationsResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.api.APIService;
import nyx.com.e3laniapplication.helper.EndlessRecyclerViewScrollListener;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class  UserConversations extends RootActivity {
    ArrayList<ConverstaionRow> messags;

    ConversationsAdapter adapter;
    ProgressBar loadingCicrcle;
    SwipeRefreshLayout mSwipeRefreshLayout;

    private EndlessRecyclerViewScrollListener scrollListener;
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Offset sent to getConversations; raised by 10 after each accepted page and reset to 0 by a
     * refresh.
     */
    int current = 0;
    /**
     * Set false once a page comes back empty, which stops the scroll listener from fetching; a
     * swipe refresh fetches regardless of it.
     */
    boolean isMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_conversations);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (SharedPrefManager.getInstance(UserConversations.this).IsUserLoggedIn()) {
            ((TextView) findViewById(R.id.profile_name)).setText(SharedPrefManager.getInstance(UserConversations.this).getUser().getName());
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swifeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Online, the refresh starts over: a new empty list and adapter are set on
                        // the RecyclerView before offset 0 is fetched. Offline, a snackbar offers
                        // the Wi-Fi settings and the list is left as it is.
                        if (Utils.isOnline(UserConversations.this)) {
                            messags = new ArrayList<>();
                            adapter = new ConversationsAdapter(messags, UserConversations.this);
                            ((RecyclerView) findViewById(R.id.recycler_view)).setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            current = 0;
                            fetch(0);
                        } else {
                            Snackbar.make(mSwipeRefreshLayout, UserConversations.this.getResources().getString(R.string.no_internet), Snackbar.LENGTH_LONG).setAction("اعدادات", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                }
                            }).show();
                        }
                    }
                }
        );
        loadingCicrcle=(ProgressBar) findViewById(R.id.loading_circle);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        messags = new ArrayList<>();
        recyclerView.setLayoutManager(llm);
        adapter = new ConversationsAdapter( messags, this);
        recyclerView.setAdapter(adapter);
        HeaderFooterInitializer.inflate(this, false, null);
        fetch(0);
        // Each trigger asks for the page at the current offset, starting a fresh retry count at 0.
        scrollListener = new EndlessRecyclerViewScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended
                if (isMore)

                    fetch(0);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * retry counts earlier failed attempts for this page: a failure at retry 0 calls fetch(1), and
     * so on up to fetch(10), whose failure shows the error instead, eleven attempts in all. Each
     * retry follows at once with no delay and shows the spinner again.
     */
    public void fetch(final int retry) {
        loadingCicrcle.setVisibility(View.VISIBLE);

        final APIService service = ConnectionUtils.getServiceInstance();
        service.getConversations(SharedPrefManager.getInstance(this).getUser().getUser_id(), SharedPrefManager.getInstance(this).getUser().getToken(), current).enqueue(new Callback<ConverstationsResultWithToken>() {
            @Override
            public void onResponse(Call<ConverstationsResultWithToken> call, final Response<ConverstationsResultWithToken> response) {
                // The spinner and refresh indicator are cleared on any reply, before the body is
                // checked.
                mSwipeRefreshLayout.setRefreshing(false);
                loadingCicrcle.setVisibility(View.GONE);
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A null token means the request was refused; the server's message is toasted and
                // current is left unchanged.
                if (response.body().getToken() != null) {
                    current += 10;
                    ArrayList<ConverstaionRow> temp = response.body().getMessages();

                    for (int i = 0; i < temp.size(); i++)
                        messags.add(temp.get(i));
                    adapter.notifyDataSetChanged();
                    // Example: a page of 10 rows keeps isMore true and moves current from 0 to 10;
                    // an empty page still moves current but sets isMore false.
                    isMore = temp.size() > 0 ;
                } else {
                    Toast.makeText(UserConversations.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ConverstationsResultWithToken> call, Throwable t) {
                // Only the last failure reaches the user; earlier ones retry silently while the
                // spinner stays visible.
                if (retry <10)
                {
                    fetch(retry+1);
                }
                else {
                    loadingCicrcle.setVisibility(View.GONE);
                    Toast.makeText(UserConversations.this, t.getMessage(), Toast.LENGTH_LONG).show();
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }
        });
    }

}
