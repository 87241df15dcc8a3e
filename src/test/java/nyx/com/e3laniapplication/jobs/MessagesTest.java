/*
 * Robolectric tests of the chat, conversations and support screens. The test acts as the other
 * party by calling the server API directly through api(), then reads the server's tables back.
 * setOnline switches the emulated network, and private fields such as the chat's polling flag and
 * the refresh listener are reached by reflection. Here, next() waits for a started screen, because
 * sends and polls finish asynchronously. Each test makes fresh users with phone(), so its rows do
 * not mix with earlier ones.
 */
package nyx.com.e3laniapplication.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import nyx.com.e3laniapplication.Models.RetrofitModels.User;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.ServerTest;
import nyx.com.e3laniapplication.activities.accounts.GetEmailNameFromFacebook;
import nyx.com.e3laniapplication.activities.accounts.LoginActivity;
import nyx.com.e3laniapplication.activities.accounts.ProfileActivity;
import nyx.com.e3laniapplication.activities.chats.AdminChatActivity;
import nyx.com.e3laniapplication.activities.chats.SingleChatActivity;
import nyx.com.e3laniapplication.activities.chats.UserConversations;
import nyx.com.e3laniapplication.activities.details.posts.PostActivity;
import nyx.com.e3laniapplication.activities.details.posts.PostAddProcess;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;
import nyx.com.e3laniapplication.activities.loadings.LoadingActivity;
import nyx.com.e3laniapplication.activities.loadings.SplahStages;
import nyx.com.e3laniapplication.activities.loadings.WelcomeActivity;
import nyx.com.e3laniapplication.activities.main.TimeLineActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;


public class MessagesTest extends ServerTest {
    /**
     * Added to the clock, so that two calls in the same millisecond still give different numbers.
     */
    private static int n;

    private static String phone() {
        // "97" plus seven zero-padded digits of the clock plus the counter, modulo 10^7: a sum
        // whose remainder is 42 gives "970000042".
        return "97" + String.format("%07d", (System.currentTimeMillis() + n++) % 10000000);
    }

    /** A call on the stand-in server's API, as another device would make it. */
    private static JsonObject api(String path, String... kv) throws Exception {
        // Arguments are key, value pairs, and only values are URL-encoded. Each pair leaves a
        // trailing '&'. An odd count throws ArrayIndexOutOfBoundsException on the missing value.
        StringBuilder q = new StringBuilder("api/public/api/" + path + "?");
        for (int i = 0; i < kv.length; i += 2)
            q.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
        return JsonParser.parseString(get(q.toString())).getAsJsonObject();
    }

    /** A fresh seller with an ad: {user id, token, ad id, phone}. */
    private static String[] sellerWithAd() throws Exception {
        // The seller is the last to log in here, which chatRules relies on to open the ad as its
        // owner.
        String phone = phone();
        User s = login(phone);
        return new String[]{s.getUser_id(), s.getToken(), newAd(s.getUser_id(), s.getToken(), "دراجة هوائية"), phone};
    }

    private static String newAd(String user, String token, String title) throws Exception {
        // Only the new ad's id is kept, read from res_body as text.
        return api("ads/create", "user_id", user, "token", token, "title", title, "details", "بحالة جيدة")
                .getAsJsonObject("res_body").get("id").getAsString();
    }

    /** The phone logs in again elsewhere: the token the app holds is no longer valid. */
    private static void loginElsewhere(String phone) throws Exception {
        get("api/public/api/v2/phones/req2/963" + phone);
        get("api/public/api/v2/phones/login/963" + phone + "/" + server.lastCode(phone) + "/y");
    }

    private static void setOnline(boolean online) {
        // Online is a connected Wi-Fi network; offline leaves no active network at all.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void pullToRefresh(Activity a) throws Exception {
        // The listener is called directly, as a completed pull would call it, so no touch gesture
        // is needed.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swifeRefresh))).onRefresh();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text is exactly the one given.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static String text(RecyclerView list, int position, int id) {
        // Holders exist only for laid-out rows, so a 1000×5000 layout is forced; without it,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // String.valueOf turns a missing toast into "null", so the equals checks inside waitFor
        // never throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        // The lambda stores into an array because captured locals must be effectively final;
        // waiting covers screens that are started after a callback.
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    /** The chat with the seller about the seller's ad, as a conversation row opens it. */
    private static Intent chatAbout(String[] seller) {
        // These are the same extras a conversation row puts on its intent, so the chat opens as it
        // would from that list.
        return new Intent(RuntimeEnvironment.getApplication(), SingleChatActivity.class).putExtra("post_id", seller[2])
                .putExtra("post_name", "دراجة هوائية").putExtra("post_pic", "").putExtra("user_id", seller[0]);
    }

    /** Whether the chat's poll of new messages is still under way. */
    private static boolean polling(SingleChatActivity a) {
        try {
            // isPulling is private, and a reflection failure becomes an AssertionError so that
            // waitFor does not swallow it.
            Field f = SingleChatActivity.class.getDeclaredField("isPulling");
            f.setAccessible(true);
            return f.getBoolean(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The ad page, opened as the app opens an ad (GlobalLoading w=3). */
    private static PostActivity openAd(String ad) {
        Context c = RuntimeEnvironment.getApplication();
        // w=3 is the ad branch of GlobalLoading; its next started intent is the ad page.
        GlobalLoading g = Robolectric.buildActivity(GlobalLoading.class, new Intent(c, GlobalLoading.class)
                .putExtra("w", 3).putExtra("id", Integer.parseInt(ad))).setup().get();
        return Robolectric.buildActivity(PostActivity.class, next(g)).setup().get();
    }

    /**
     * Rows of the server's messages table sent by this user id.
     */
    private static List<JsonObject> messages(String from) {
        return server.table("messages").stream().filter(m -> m.get("from").getAsString().equals(from))
                .collect(Collectors.toList());
    }

    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edittext_chatbox)).setText(text);
        a.findViewById(R.id.button_chatbox_send).performClick();
    }

    /** From the ad page, the buyer chats with the seller; the seller's answer arrives by polling. */
    @Test
    public void chatWithSellerFromAdPage() throws Exception {
        String[] seller = sellerWithAd();
        User buyer = login(phone());
        PostActivity post = openAd(seller[2]);
        // The buyer is logged in and does not own the ad, so the chat button starts the chat with
        // the seller's id.
        post.findViewById(R.id.go_chat).performClick();
        Intent chat = next(post);
        assertEquals(seller[0], chat.getStringExtra("user_id"));
        ActivityController<SingleChatActivity> c = Robolectric.buildActivity(SingleChatActivity.class, chat).setup();
        SingleChatActivity a = c.get();
        TextView name = a.findViewById(R.id.userlabel);
        // The user label is "u" plus the seller's id, and the loading circle has to be gone before
        // sending.
        waitFor(() -> name.getText().toString().equals("u" + seller[0])
                && a.findViewById(R.id.loading_circle).getVisibility() == View.GONE);
        RecyclerView list = a.findViewById(R.id.reyclerview_message_list);

        send(a, "هل السعر قابل للتفاوض؟");
        waitFor(() -> messages(buyer.getUser_id()).size() == 1);
        JsonObject m = messages(buyer.getUser_id()).get(0);
        assertEquals(seller[0], m.get("to").getAsString());
        assertEquals(seller[2], m.get("post_id").getAsString());
        assertEquals("هل السعر قابل للتفاوض؟", m.get("text").getAsString());

        // The seller answers through the API, so the only way for the answer to reach the open
        // chat is the chat's own polling.
        api("chat/send", "user_id", seller[0], "token", seller[1], "message", "نعم قليلاً",
                "post_id", seller[2], "to", buyer.getUser_id());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("نعم قليلاً", text(list, 1, R.id.message_text));
        // The buyer's sent message must show at full alpha once the server has accepted it.
        assertEquals(1f, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_row).getAlpha(), 0);
        // Destroying the controller ends the chat so that its polling does not run on into later
        // tests.
        c.destroy();
    }

    /** Ad chat rules: the owner cannot chat; logged out, log-in is asked; empty, offline and refused sends. */
    @Test
    public void chatRules() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] seller = sellerWithAd();
        // The seller is still the logged-in user, so the ad page disables chatting about their own
        // ad.
        assertFalse(openAd(seller[2]).findViewById(R.id.go_chat).isEnabled());

        SharedPrefManager.getInstance(app).Logout(null);
        PostActivity post = openAd(seller[2]);
        post.findViewById(R.id.go_chat).performClick();
        assertEquals(app.getString(R.string.login_to_continyue), toast());
        assertEquals(LoginActivity.class.getName(), next(post).getComponent().getClassName());

        User buyer = login(phone());
        Intent chat = chatAbout(seller);
        ActivityController<SingleChatActivity> c = Robolectric.buildActivity(SingleChatActivity.class, chat).setup();
        SingleChatActivity a = c.get();
        RecyclerView list = a.findViewById(R.id.reyclerview_message_list);
        // A text of only spaces adds nothing to the list.
        send(a, "   ");
        assertEquals(0, list.getAdapter().getItemCount());

        setOnline(false);
        send(a, "مرحبا");
        // Being offline is caught before any call is made.
        assertEquals(app.getString(R.string.connect_plz), toast());
        setOnline(true);

        // After this edit with code 9 on the ad, the server refuses the send, and no message row
        // is stored.
        api("ads/edit", "user_id", seller[0], "token", seller[1], "post_id", seller[2], "code", "9");
        send(a, "مرحبا");
        waitFor(() -> toast().equals("تعذر إرسال الرسالة"));
        assertTrue(messages(buyer.getUser_id()).isEmpty());

        SharedPrefManager.getInstance(app).Logout(null);
        // Logging out with the chat still open sends the next message attempt to the login screen.
        send(a, "مرحبا");
        assertEquals(app.getString(R.string.login_to_continyue), toast());
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        c.destroy();
    }

    /** A poll that brings nothing new leaves a reader of older messages where they are; a new message scrolls down. */
    @Test
    public void pollKeepsTheReadersPlace() throws Exception {
        String[] seller = sellerWithAd();
        User buyer = login(phone());
        // Nine earlier messages, so the chat opens with history the reader can scroll up to.
        for (int k = 0; k < 9; k++)
            api("chat/send", "user_id", seller[0], "token", seller[1], "message", "رسالة " + k,
                    "post_id", seller[2], "to", buyer.getUser_id());
        Intent chat = chatAbout(seller);
        ActivityController<SingleChatActivity> c = Robolectric.buildActivity(SingleChatActivity.class, chat).setup();
        SingleChatActivity a = c.get();
        RecyclerView list = a.findViewById(R.id.reyclerview_message_list);
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        View scroller = a.findViewById(R.id.scroller);
        // Two seconds of main-looper time let the opening scroll to the newest message play out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scroller.computeScroll(); // as a drawn frame does: a scroll under way ends
        scroller.scrollTo(0, 0); // the reader goes up to the oldest messages
        // The first pass polls with nothing new, and the scroll must stay at 0. The second pass
        // polls after a new message, and the scroll must move down.
        for (int k = 0; k < 2; k++) {
            if (k == 1) api("chat/send", "user_id", seller[0], "token", seller[1], "message", "جديدة",
                    "post_id", seller[2], "to", buyer.getUser_id());
            a.pulNew();
            waitFor(() -> !polling(a));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            scroller.computeScroll();
            assertEquals(k == 1, scroller.getScrollY() > 0);
        }
        c.destroy();
    }

    /** Error statuses on a poll, a send and the conversations list show as failed calls; the chat stays usable. */
    @Test
    public void chatOnServerErrors() throws Exception {
        String[] seller = sellerWithAd();
        login(phone());
        Intent chat = chatAbout(seller);
        ActivityController<SingleChatActivity> c = Robolectric.buildActivity(SingleChatActivity.class, chat).setup();
        SingleChatActivity a = c.get();
        waitFor(() -> a.findViewById(R.id.loading_circle).getVisibility() == View.GONE);
        // Only the unread poll fails, and the test waits until the poll has both failed and ended.
        server.fail("ads/chat/unread", 500);
        a.pulNew();
        waitFor(() -> server.failed() > 0 && !polling(a));
        server.fail("chat/send", 500);
        errorShown(() -> send(a, "مرحبا"));
        // After a failed send, the send button is enabled again.
        assertTrue(a.findViewById(R.id.button_chatbox_send).isEnabled());
        c.destroy();

        server.fail("users/chat", 500);
        errorShown(() -> Robolectric.buildActivity(UserConversations.class).setup());
    }

    /** From the profile, one row per ad and other user; a row opens that chat. */
    @Test
    public void myConversations() throws Exception {
        String[] seller = sellerWithAd();
        String ad2 = newAd(seller[0], seller[1], "خزانة");
        User buyer = login(phone());
        // Two messages on the first ad and one on the second give two rows for this buyer;
        // buyer2's message on the first ad adds a third.
        for (String ad : new String[]{seller[2], seller[2], ad2})
            api("chat/send", "user_id", buyer.getUser_id(), "token", buyer.getToken(), "message", "متوفر؟",
                    "post_id", ad, "to", seller[0]);
        User buyer2 = login(phone());
        api("chat/send", "user_id", buyer2.getUser_id(), "token", buyer2.getToken(), "message", "كم السعر؟",
                "post_id", seller[2], "to", seller[0]);
        // Logging in as the seller makes the conversations list show the buyers.
        login(seller[3]);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.go_conversations).performClick();
        UserConversations a = Robolectric.buildActivity(UserConversations.class, next(profile)).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // buyer2's message on the second ad makes a fourth row, which shows only after a refresh.
        api("chat/send", "user_id", buyer2.getUser_id(), "token", buyer2.getToken(), "message", "وهذه؟",
                "post_id", ad2, "to", seller[0]);
        pullToRefresh(a);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        int row = -1;
        // The row order is not fixed, so the row is found by sender and ad title.
        for (int i = 0; i < 4; i++)
            if (text(list, i, R.id.sender_name).equals("u" + buyer.getUser_id())
                    && text(list, i, R.id.post_title).equals("دراجة هوائية")) row = i;
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.conversation_layout).performClick();
        Intent chat = next(a);
        assertEquals(seller[2], chat.getStringExtra("post_id"));
        assertEquals(buyer.getUser_id(), chat.getStringExtra("user_id"));
        ActivityController<SingleChatActivity> c = Robolectric.buildActivity(SingleChatActivity.class, chat).setup();
        RecyclerView messages = c.get().findViewById(R.id.reyclerview_message_list);
        // The chat holds the buyer's two messages about the first ad.
        waitFor(() -> messages.getAdapter().getItemCount() == 2);
        c.destroy();

        setOnline(false);
        pullToRefresh(a);
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the refresh puts no_internet text on the screen instead of a toast.
        assertTrue(shows(a.getWindow().getDecorView(), a.getString(R.string.no_internet)));
        setOnline(true);
        // With the app's token replaced elsewhere, the next refresh asks for login.
        loginElsewhere(seller[3]);
        pullToRefresh(a);
        waitFor(() -> toast().equals("يرجى تسجيل الدخول"));
    }

    /** The support chat, from the profile: the user's message reaches the server, the admin's answer shows. */
    @Test
    public void supportChat() throws Exception {
        String phone = phone();
        User user = login(phone);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.go_support).performClick();
        Intent open = next(profile);
        AdminChatActivity a = Robolectric.buildActivity(AdminChatActivity.class, open).setup().get();
        RecyclerView list = a.findViewById(R.id.reyclerview_message_list);
        // The text of only spaces is not sent; only the second message reaches the server.
        send(a, "  ");
        send(a, "لا أستطيع نشر إعلان");
        // the greeting of an empty chat, then the message
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        List<JsonObject> rows = server.table("support").stream()
                .filter(m -> m.get("user_id").getAsString().equals(user.getUser_id())).collect(Collectors.toList());
        assertEquals(1, rows.size());
        assertEquals("لا أستطيع نشر إعلان", rows.get(0).get("text").getAsString());

        server.adminReply(user.getUser_id(), "سنساعدك حالاً");
        // Reopening with the same intent loads the history: the user's message and then the
        // admin's reply. The greeting no longer shows.
        a = Robolectric.buildActivity(AdminChatActivity.class, open).setup().get();
        RecyclerView list2 = a.findViewById(R.id.reyclerview_message_list);
        waitFor(() -> list2.getAdapter().getItemCount() == 2);
        assertEquals("سنساعدك حالاً", text(list2, 1, R.id.message_text));

        // With the token invalidated, a send asks for login again.
        loginElsewhere(phone);
        send(a, "مرحبا");
        waitFor(() -> toast().equals("يرجى تسجيل الدخول"));
        setOnline(false);
        AdminChatActivity offline = Robolectric.buildActivity(AdminChatActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(offline.getWindow().getDecorView(), offline.getString(R.string.no_internet)));
    }

    /** The screens nothing starts are declared, open, and do what their code does. */
    @Test
    public void screensNothingStarts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (Class<?> k : new Class<?>[]{LoadingActivity.class, SplahStages.class, WelcomeActivity.class,
                PostAddProcess.class, GetEmailNameFromFacebook.class})
            assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, k), 0));

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // A denied permission shows a toast, and the screen stays. A granted one starts the
        // timeline and finishes.
        loading.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.u_cant_continue_witout_perm), toast());
        loading.onRequestPermissionsResult(1, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(TimeLineActivity.class.getName(), next(loading).getComponent().getClassName());
        assertTrue(loading.isFinishing());

        SplahStages splash = Robolectric.buildActivity(SplahStages.class).setup().get();
        assertEquals(4, ((ViewPager) splash.findViewById(R.id.pager)).getAdapter().getCount());
        // The splash screen has four pages and runs full screen.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome list starts empty, and its continue button leads to the timeline.
        assertEquals(0, ((RecyclerView) welcome.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        welcome.findViewById(R.id.go_continue).performClick();
        assertEquals(TimeLineActivity.class.getName(), next(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        PostAddProcess add = Robolectric.buildActivity(PostAddProcess.class).setup().get();
        // The content view holds exactly one child. The Facebook screen must stay open after
        // setup.
        assertEquals(1, ((ViewGroup) add.findViewById(android.R.id.content)).getChildCount());
        assertFalse(Robolectric.buildActivity(GetEmailNameFromFacebook.class).setup().get().isFinishing());
    }
}
