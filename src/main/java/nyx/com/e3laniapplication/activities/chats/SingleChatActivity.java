/*
 * Shows one conversation about a post with another user and lets the signed-in user send messages
 * to it. onCreate wires the views and starts the first page load through fetchV2, which sends the
 * offset held in current and places older messages ahead of the list; the more button repeats that
 * load. After the first page arrives, a 4-second timer calls pulNew, which asks for messages past
 * the same offset and appends them at the bottom. A page load is skipped while a poll is in
 * flight, and sendMessage shows an outgoing message at once and marks it reached when the server
 * accepts it.
 */
package nyx.com.e3laniapplication.activities.chats;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import nyx.com.e3laniapplication.Adapters.MessageListAdapter;
import nyx.com.e3laniapplication.Customes.Utils;
import nyx.com.e3laniapplication.Models.BaseMessage;
import nyx.com.e3laniapplication.Models.RetrofitModels.ChatResultWithToken;
import nyx.com.e3laniapplication.Models.RetrofitModels.ResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.activities.accounts.LoginActivity;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;
import nyx.com.e3laniapplication.api.APIService;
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

/**
 * Every change to messageList, whether from a click, a page load or a poll, is followed by
 * notifyDataSetChanged on the adapter built over it.
 */
public class SingleChatActivity extends RootActivity {
    // Variables used in functions
    int current = 0;
    /**
     * Only read by the more button, which loads another page while it is above zero.
     */
    int rem = 99999;


    // Views
    private NestedScrollView scroller;
    private RecyclerView mMessageRecycler;
    private MessageListAdapter mMessageAdapter;
    ProgressBar loadingCicrcle;
    /**
     * True until the first fetchV2 reply is handled; that reply alone starts the poll timer,
     * scrolls to the bottom and may hide the more button.
     */
    boolean firstTime = true;
    Button more_btn;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling ends polling so pulNew is not called after the screen is gone; setting the
        // field to null also makes fetchV2 skip scheduling, since scheduling on a cancelled Timer
        // throws IllegalStateException.
        if (timer != null){
            timer.cancel();
            timer=null;
        }
    }
    void getusername()
    {
        // Looks up the other user by the user_id extra and shows the reply's res_message field as
        // the name; a reply without that field makes getString throw JSONException.
        BackgroundServices.getInstance(SingleChatActivity.this).CallGet(APIUrl.SERVER + "api/public/api/v2/users/find/"+getIntent().getStringExtra("user_id"), new PostAction() {
            @Override
            public void whenFinished(String output) throws JSONException {
                JSONObject response=new JSONObject(output);
                String data=response.getString("res_message");

                ((TextView)findViewById(R.id.userlabel)).setText(data);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_messages);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        more_btn=(Button)findViewById(R.id.go_for_more);


        scroller=(NestedScrollView)findViewById(R.id.scroller);
        getusername();
        messageList = new ArrayList<>();
        mMessageRecycler = (RecyclerView) findViewById(R.id.reyclerview_message_list);
        mMessageAdapter = new MessageListAdapter( this, messageList);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mMessageRecycler.setLayoutManager(llm);
        loadingCicrcle=(ProgressBar) findViewById(R.id.loading_circle);
        mMessageRecycler.setAdapter(mMessageAdapter);
        final EditText edittext = (EditText) findViewById(R.id.edittext_chatbox);

        // Records which post and which user this screen is chatting with, under the active-chat
        // keys in shared preferences.
        SharedPrefManager.getInstance(SingleChatActivity.this).save(getIntent().getStringExtra("post_id"), SharedPrefManager.KEY_ACTIVE_CHAT_POST);
        SharedPrefManager.getInstance(SingleChatActivity.this).save(getIntent().getStringExtra("user_id"), SharedPrefManager.KEY_ACTIVE_CHAT_USER);

        findViewById(R.id.button_chatbox_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline or signed-out sends stop here with a toast, the signed-out case also
                // opening LoginActivity; text that is empty after trimming is dropped without a
                // request.
                if (!Utils.isOnline(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), R.string.connect_plz, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!SharedPrefManager.getInstance(getApplicationContext()).IsUserLoggedIn()) {
                    Toast.makeText(getApplicationContext(), R.string.login_to_continyue, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    return;
                }


                String message = edittext.getText().toString().trim();
                if (message.equals(""))
                    return;
                // shown immediately as not reached, marked reached once the server confirms
                BaseMessage m = new BaseMessage(System.nanoTime() + "", message, "أنا", SharedPrefManager.getInstance(SingleChatActivity.this.getApplicationContext()).getUser().getUser_id(), "الأن", "1");
                m.setReached(false);
                messageList.add(m);
                mMessageAdapter.notifyDataSetChanged();
                // sendMessage gets this same object, so flipping its reached flag updates the row
                // already shown; the box is cleared as soon as the request is queued, not when it
                // succeeds.
                sendMessage(m, v, edittext);
                edittext.setText("");
            }


        });



        fetchV2();
        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the spinner and loads the next older page; if fetchV2 returns early
                // because a poll is running, the spinner stays visible until a later reply hides
                // it.
                if (rem>0)
                {
                    loadingCicrcle.setVisibility(View.VISIBLE);
                    fetchV2();
                }
            }
        });
        String post_name = getIntent().getStringExtra("post_name");
        String post_pic = getIntent().getStringExtra("post_pic");
        // Intent values fill the post header at once; the fetchV2 reply later replaces them with
        // the server's post_name and post_pic.
        if (post_name != null && post_pic != null) {
            ((TextView) findViewById(R.id.post_name)).setText(post_name);
            Glide.with(this).load(post_pic).apply(RequestOptions.circleCropTransform()).into(((ImageView) findViewById(R.id.post_pic)));
        } else {
            ((TextView) findViewById(R.id.post_name)).setText(R.string.related_post);
            Glide.with(this).load(R.drawable.no_pic).apply(RequestOptions.circleCropTransform()).into(((ImageView) findViewById(R.id.post_pic)));
        }

        findViewById(R.id.show_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent j = new Intent(SingleChatActivity.this, GlobalLoading.class);
                j.putExtra("w", 3);
                // The post_id extra must be a decimal integer string, or Integer.parseInt throws
                // NumberFormatException.
                j.putExtra("id", Integer.parseInt(getIntent().getStringExtra("post_id")));
                startActivity(j);
            }
        });
        findViewById(R.id.show_ad).setVisibility(View.VISIBLE);
    }


    ArrayList<BaseMessage> messageList;

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Loads one page of this chat from offset current and merges it ahead of what is shown. It
     * does nothing while pulNew is in flight, and it does not set isPulling itself.
     */
    public void fetchV2() {

        if(isPulling)
            return;
        HashMap<String,String> data=new HashMap<>();
        data.put("user_id",SharedPrefManager.getInstance(SingleChatActivity.this).getUser().getUser_id());
        data.put("token",SharedPrefManager.getInstance(SingleChatActivity.this).getUser().getToken());
        data.put("post_id",getIntent().getStringExtra("post_id"));
        data.put("target_id",getIntent().getStringExtra("user_id"));


        data.put("start",current+"");
        // The logged copy drops the token, so the log line shows every request field except the
        // credential.
        HashMap<String,String> logged=new HashMap<>(data);
        logged.remove("token");
        Log.d("SKBA",APIUrl.SERVER + "api/public/api/ads/chat"+"  ==> "+logged.toString());
        BackgroundServices.getInstance(SingleChatActivity.this).CallPost(APIUrl.SERVER + "api/public/api/ads/chat",data, new PostAction() {
            @Override
            public void whenFinished(String output) throws JSONException {

                // The reply can arrive after the screen has been closed; returning here avoids
                // touching its views.
                if (isDestroyed())
                    return;
                loadingCicrcle.setVisibility(View.GONE);
                ArrayList<BaseMessage> messages=new ArrayList<>();
                JSONObject res=new JSONObject(output);
                // res_body.messages is required; a reply without it throws JSONException out of
                // whenFinished, before current is advanced.
                JSONArray res_body=res.getJSONObject("res_body").getJSONArray("messages");
                for (int i=0;i<res_body.length();i++)
                {
                    messages.add(new BaseMessage(res_body.getJSONObject(i)));
                }
                // Example: the first load sends start=0, the next start=10, then 20, even when a
                // page held fewer than 10 messages.
                current+=10;

                // An empty first page means there is nothing to page through, so the more button
                // is hidden.
                if (firstTime && messages.size() == 0)
                    findViewById(R.id.go_for_more).setVisibility(View.GONE);
                Collections.sort(messages);
                // Only the first reply schedules polling: pulNew every 4000 ms after an initial
                // 4000 ms, run on the timer's own thread; each tick is skipped while offline,
                // signed out or while a poll is still running.
                if (firstTime) {
                    TimerTask tt = new TimerTask() {
                        @Override
                        public void run() {
                            if (!Utils.isOnline(getApplicationContext()))
                                return;
                            if (!SharedPrefManager.getInstance(getApplicationContext()).IsUserLoggedIn())
                                return;
                            if (isPulling)
                                return;
                            Log.d("CCK248", "waiting timer CALL..");
                            Log.d("CCK248", "pullling timer CALL..");
                            pulNew();

                        }
                    };
                    // A null timer means onDestroy has already cancelled it.
                    if(timer!=null)
                    timer.scheduleAtFixedRate(tt, 4000, 4000);
                }
                String post_name = res.getJSONObject("res_body").getString("post_name");
                String post_pic = res.getJSONObject("res_body").getString("post_pic");
                if (post_name != null && post_pic != null) {
                    ((TextView) findViewById(R.id.post_name)).setText(post_name);
                    Glide.with(SingleChatActivity.this).load(post_pic).apply(RequestOptions.circleCropTransform()).into(((ImageView) findViewById(R.id.post_pic)));
                } else {
                    ((TextView) findViewById(R.id.post_name)).setText(R.string.related_post);
                    Glide.with(SingleChatActivity.this).load(R.drawable.no_pic).apply(RequestOptions.circleCropTransform()).into(((ImageView) findViewById(R.id.post_pic)));
                }
                // Messages already in the list, by BaseMessage equality, are skipped. Each new one
                // is inserted at index 0, so a sorted page a, b, c ends up as c, b, a ahead of the
                // rows already shown.
                for (int i = 0; i < messages.size(); i++) {

                    if ((!messageList.contains(messages.get(i))))
                    {
                        messages.get(i).setReached(true);
                        messageList.add(0, (messages.get(i)));
                    }

                }
                // Ten or more rows shown means further pages may exist, so the more button is made
                // visible.
                if (messageList.size() >= 10)
                    more_btn.setVisibility(View.VISIBLE);
                mMessageAdapter.notifyDataSetChanged();
                // The first load scrolls to the bottom, where the newest rows are; later loads of
                // older pages scroll to the top, where those rows were inserted.
                if (firstTime) {
                    scroller.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Scroll to bottom
                            // This will be executed once the ScrollView and its child are both measured.
                            int scrollViewHeight = scroller.getHeight();

                            // Height stays 0 until the scroller has been laid out, so the listener
                            // waits and then removes itself to scroll only once. Example: last
                            // child bottom 2000 plus padding 16 gives 2016; with height 800 and
                            // scrollY 0, delta is 1216.
                            if (scrollViewHeight > 0) {
                                scroller.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);

                                View lastChild = scroller.getChildAt(scroller.getChildCount() - 1);
                                int bottom = lastChild.getBottom() + scroller.getPaddingBottom();
                                int delta = bottom - scrollViewHeight - scroller.getScrollY();

                                scroller.smoothScrollBy(0, delta);
                            }
                        }
                    });
                    firstTime=false;
                    Log.d("CCK248", "pullling timer has been started");

                }
                else {
                    scroller.smoothScrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Non-daemon timer owned by this activity, scheduled by the first fetchV2 reply and cancelled
     * in onDestroy.
     */
    Timer timer=new Timer(false);
    /**
     * True from pulNew's request until its reply or failure; both the timer task and fetchV2 skip
     * their work while it is set.
     */
    boolean isPulling=false;
    /**
     * Asks for messages after offset current and appends them at the bottom, marked reached. It
     * does not advance current, so each poll sends the same offset until the next fetchV2 reply
     * raises it.
     */
    public void pulNew() {

        isPulling=true;

        ConnectionUtils.getServiceInstance().getUnread(SharedPrefManager.getInstance(this).getUser().getUser_id(), SharedPrefManager.getInstance(this).getUser().getToken(), getIntent().getStringExtra("post_id"), getIntent().getStringExtra("user_id"), current).enqueue(new Callback<ChatResultWithToken>() {
            @Override
            public void onResponse(Call<ChatResultWithToken> call, final Response<ChatResultWithToken> response) {
                // Cleared before anything else so that every path out of this reply, the error
                // status included, lets the next tick poll again.
                isPulling=false;
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A null token means the server refused the request; its message is toasted and
                // nothing is added.
                if (response.body().getToken() != null) {
                    ArrayList<BaseMessage> messages = response.body().ChatMessagesWrapper().getMessages();
                    // Unlike fetchV2, sorted messages are added at the end, in sorted order.
                    Collections.sort(messages);

                    for (int i=0;i<messages.size();i++)
                    {
                        messages.get(i).setReached(true);
                        messageList.add(messages.get(i));
                    }
                    mMessageAdapter.notifyDataSetChanged();
                    // Only new messages scroll to the bottom, so a reader of older ones stays put.
                    if (messages.size() == 0)
                        return;
                    // Same one-time bottom scroll as the first page load, run after the new rows
                    // are laid out.
                    scroller.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Scroll to bottom
                            // This will be executed once the ScrollView and its child are both measured.
                            int scrollViewHeight = scroller.getHeight();

                            if (scrollViewHeight > 0) {
                                scroller.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);

                                View lastChild = scroller.getChildAt(scroller.getChildCount() - 1);
                                int bottom = lastChild.getBottom() + scroller.getPaddingBottom();
                                int delta = bottom - scrollViewHeight - scroller.getScrollY();

                                scroller.smoothScrollBy(0, delta);
                            }
                        }
                    });




                } else {
                    Toast.makeText(SingleChatActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ChatResultWithToken> call, Throwable t) {
                // A failure, including an error status routed here, only clears the flag; the next
                // timer tick simply tries again.
                isPulling=false;
            }
        });
    }


    /**
     * Posts the message text for this chat's post and user. The send button and text box stay
     * disabled until a reply or failure re-enables them, so this screen has at most one send in
     * flight.
     */
    public void sendMessage(final BaseMessage m, final View button, final View edittext) {

        final APIService service = ConnectionUtils.getServiceInstance();
        button.setEnabled(false);
        edittext.setEnabled(false);
        service.sendRegularMessage(SharedPrefManager.getInstance(SingleChatActivity.this).getUser().getUser_id(), SharedPrefManager.getInstance(this).getUser().getToken(), m.getMessage(), getIntent().getStringExtra("post_id"), getIntent().getStringExtra("user_id")).enqueue(new Callback<ResultWithToken>() {
            @Override
            public void onResponse(Call<ResultWithToken> call, final Response<ResultWithToken> response) {
                button.setEnabled(true);
                edittext.setEnabled(true);
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A token means the server accepted the message, so the row already shown is
                // marked reached; otherwise it stays unreached and the server's message is
                // toasted.
                if (response.body().getToken() != null) {

                    m.setReached(true);
                    mMessageAdapter.notifyDataSetChanged();


                } else {
                    Toast.makeText(SingleChatActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ResultWithToken> call, Throwable t) {
                button.setEnabled(true);
                edittext.setEnabled(true);
                // The message stays in the list, unreached, and the error text is shown for longer
                // than the server-message toasts.
                Toast.makeText(SingleChatActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
