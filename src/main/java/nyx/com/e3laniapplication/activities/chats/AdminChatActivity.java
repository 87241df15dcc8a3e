/*
 * Support chat screen that pages the conversation in from the server and lets the user post new
 * messages. fetch requests the page at offset current, inserts each returned message at the front
 * of messageList, then advances current by 10. Swipe-to-refresh calls fetch again for older pages
 * until an empty page sets rem to 0. sendMessage posts text and, on success, appends a local copy
 * to the end of the same list, so older history grows at the top and new messages at the bottom.
 * Both calls treat a response body with a non-null token as success and otherwise show the body's
 * message.
 */
package nyx.com.e3laniapplication.activities.chats;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.SupportMessageListAdapter;
import nyx.com.e3laniapplication.Customes.Utils;
import nyx.com.e3laniapplication.Models.RetrofitModels.ResultWithToken;
import nyx.com.e3laniapplication.Models.RetrofitModels.SupportMessage;
import nyx.com.e3laniapplication.Models.RetrofitModels.SupportResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.api.APIService;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminChatActivity extends RootActivity {
    private SupportMessageListAdapter mMessageAdapter;
    private RecyclerView mMessageRecycler;
    /**
     * Backing list owned by this activity and shared with the adapter; each change to it is
     * followed by notifyDataSetChanged.
     */
    ArrayList<SupportMessage> messageList ;
    ProgressBar loadingCicrcle;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Offset sent with each fetch; it grows by 10 after every answered request that carries a
     * token, whatever the page size, giving 0, 10, 20 and so on.
     */
    int current = 0;
    /**
     * Used only as a flag: any positive value allows more fetches on refresh, and an empty page
     * sets it to 0 for the rest of this activity's life.
     */
    int rem = 99999;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        messageList = new ArrayList<>();

        mMessageRecycler = (RecyclerView) findViewById(R.id.reyclerview_message_list);
        mMessageAdapter = new SupportMessageListAdapter(this, messageList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        mMessageRecycler.setLayoutManager(layoutManager);
        loadingCicrcle = (ProgressBar)findViewById(R.id.loading_circle);
        mMessageRecycler.setAdapter(mMessageAdapter);
        // The list is still empty at this point, so this scroll has nothing to move; the first
        // page scrolls itself when it arrives.
        mMessageRecycler.smoothScrollToPosition(mMessageAdapter.getItemCount());

        final EditText edittext = (EditText)findViewById(R.id.edittext_chatbox);
         mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swifeRefresh);
        // The first page loads before the refresh listener is set; either callback hides the
        // loading circle.
        fetch();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Once rem is 0 a pull only stops the spinner, so no request is sent after the
                // history runs out.
                if(rem > 0)
                    fetch();
                else
                    mSwipeRefreshLayout.setRefreshing(false);

            }
        });
        findViewById(R.id.button_chatbox_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String message = edittext.getText().toString().trim();
                // Whitespace-only input is ignored because the text is trimmed before this check.
                if(message.equals(""))
                    return;


              // The send button and the text field are passed so sendMessage can lock both until
              // the call ends.
              sendMessage(message,findViewById(R.id.button_chatbox_send),edittext);

            }
        });


    }



    public void fetch()
    {
        View view = getWindow().getDecorView().getRootView();
        // When offline, an indefinite snackbar offers the Wi-Fi settings and the spinner is
        // stopped; current and rem stay unchanged, so the next pull retries the same page.
        if (!Utils.isOnline(this)) {
            Snackbar snackbar = Snackbar
                    .make(view, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.connect, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    });
            snackbar.show();
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        APIService myAPIService = ConnectionUtils.getServiceInstance();


        // The user id and token are read from the stored user on every call, so a logged-in user
        // must be saved before this screen opens.
        myAPIService.getSupportChat(
                SharedPrefManager.getInstance(this).getUser().getUser_id(),
                SharedPrefManager.getInstance(this).getUser().getToken(),current).enqueue(new Callback<SupportResultWithToken>() {
            @Override
            public void onResponse(Call<SupportResultWithToken> call, Response<SupportResultWithToken> response) {

                loadingCicrcle.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                // A body with a token counts as success; a body without one shows its message, and
                // a null body only stops the spinners.
                if(response.body() != null  && response.body().getToken() != null) {


                        ArrayList<SupportMessage> rxResult = response.body().getMessages();
                        // Advanced before the checks below, so the first page leaves current at
                        // 10, which the first-time test depends on.
                        current += 10;
                        for(int x = 0; x < rxResult.size(); x++)
                        {
                            // Inserting each message at index 0 reverses the page: a page of a, b,
                            // c becomes c, b, a, placed above the messages already shown.
                            messageList.add(0, rxResult.get(x));

                        }
                        mMessageAdapter.notifyDataSetChanged();
                        // current is 10 only after the first page, which is then scrolled to its
                        // newest end. Later pages, and an empty first page, scroll to the top,
                        // where the older messages were added.
                        if(current == 10 && messageList.size() > 0)//first time
                        {
                            mMessageRecycler.smoothScrollToPosition(mMessageAdapter.getItemCount());
                        }
                        else
                        {
                            //to maintain position
                            mMessageRecycler.smoothScrollToPosition(0);
                            // The greeting placeholder, with "-1" as sender, is added when a fetch
                            // finds the list still empty.
                            if(messageList.size() == 0)
                            {
                                messageList.add(new SupportMessage(
                                        "",
                                        "-1",
                                        SharedPrefManager.getInstance(AdminChatActivity.this).getUser().getUser_id(),
                                        getString(R.string.we_are_ready),
                                        "-1",
                                        "الآن",
                                        "0")
                                );
                                mMessageAdapter.notifyDataSetChanged();

                            }
                        }

                        // An empty page ends paging; on an empty first page the placeholder above
                        // has still been added.
                        if(rxResult.size() == 0)
                            rem = 0;

                }
                else if(response.body() != null)
                {

                    Toast.makeText(AdminChatActivity.this,response.body().getMessage(),Toast.LENGTH_SHORT).show();
                }



            }

            @Override
            public void onFailure(Call<SupportResultWithToken> call, Throwable t) {
                // Failure leaves current and rem untouched, so a later pull asks for the same page
                // again.
                mSwipeRefreshLayout.setRefreshing(false);
                loadingCicrcle.setVisibility(View.GONE);
                Toast.makeText(AdminChatActivity.this,t.getMessage(),Toast.LENGTH_LONG).show();

            }
        });

    }


    public void sendMessage(final String message,final View button,final View input)
    {

        APIService myAPIService = ConnectionUtils.getServiceInstance();

        // Both controls stay disabled until one of the callbacks enables them again, so the same
        // text cannot be sent twice while the first call is pending.
        button.setEnabled(false);
        input.setEnabled(false);
        myAPIService.sendSupportMessage(
                SharedPrefManager.getInstance(this).getUser().getUser_id(),
                SharedPrefManager.getInstance(this).getUser().getToken(),
                message
        ).enqueue(new Callback<ResultWithToken>() {
            @Override
            public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {
                button.setEnabled(true);
                input.setEnabled(true);
                // On success the input is cleared and a local copy with the user as sender and -1
                // as receiver is appended, so it shows at the bottom without a refetch; input must
                // be an EditText for the cast that clears it.
                if(response.body() != null && response.body().getToken() != null)
                {
                    ((EditText)input).setText("");
                    messageList.add(new SupportMessage(
                            "",
                            SharedPrefManager.getInstance(getApplicationContext()).getUser().getUser_id(),
                            "-1",
                            message,
                                    "1",
                            getString(R.string.just_now),
                            "0"
                    ));

                    mMessageAdapter.notifyDataSetChanged();
                    // Scrolls to the end, where the new message was appended.
                    mMessageRecycler.smoothScrollToPosition(mMessageAdapter.getItemCount());

                }
                else if(response.body() != null)
                {
                    Toast.makeText(AdminChatActivity.this,response.body().getMessage(),Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<ResultWithToken> call, Throwable t) {
                // The typed text is kept on failure, so the user can press send again.
                button.setEnabled(true);
                input.setEnabled(true);
                Toast.makeText(AdminChatActivity.this,t.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
    }
}
