/*
 * Robolectric tests that drive the launcher, the home feed and its rows, the first-run privacy
 * screen, shared links, push messages and the notification list against the test server that
 * ServerTest provides through server, login, get and waitFor. Most tests build an activity, wait
 * for its asynchronous loads with waitFor, perform clicks, and then read the activity starts that
 * the shadow application recorded. Because started consumes that queue, each test's checks must
 * follow the order in which the code starts activities. The helpers share the application's
 * SharedPrefManager and the static network field, so offline(true) has to come before
 * offline(false).
 */
package nyx.com.e3laniapplication.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static nyx.com.e3laniapplication.helper.FirebaseIndexes.*;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.function.Predicate;

import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForAdsV2;
import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForCompanies;
import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForMarkets;
import nyx.com.e3laniapplication.Models.Banner;
import nyx.com.e3laniapplication.Models.DelayedPost;
import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.Models.RetrofitModels.FullPost;
import nyx.com.e3laniapplication.Models.RetrofitModels.PublicMarket;
import nyx.com.e3laniapplication.Models.RetrofitModels.User;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.ServerTest;
import nyx.com.e3laniapplication.activities.accounts.LoginActivity;
import nyx.com.e3laniapplication.activities.accounts.ProfileActivity;
import nyx.com.e3laniapplication.activities.chats.AdminChatActivity;
import nyx.com.e3laniapplication.activities.chats.SingleChatActivity;
import nyx.com.e3laniapplication.activities.details.CompanyActivity;
import nyx.com.e3laniapplication.activities.details.ZoomableImageFullScreen;
import nyx.com.e3laniapplication.activities.details.market.MarketActivity;
import nyx.com.e3laniapplication.activities.details.posts.PostActivity;
import nyx.com.e3laniapplication.activities.edits.SimpleSearchActivity;
import nyx.com.e3laniapplication.activities.edits.SimpleSettingsActivity;
import nyx.com.e3laniapplication.activities.external.WebViewActivity;
import nyx.com.e3laniapplication.activities.infinites.BannersActivity;
import nyx.com.e3laniapplication.activities.infinites.CategoryAdsActivity;
import nyx.com.e3laniapplication.activities.infinites.LatestAds;
import nyx.com.e3laniapplication.activities.infinites.MyAds;
import nyx.com.e3laniapplication.activities.infinites.MyNotifications;
import nyx.com.e3laniapplication.activities.loadings.DeepLoading;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;
import nyx.com.e3laniapplication.activities.loadings.StartingPrivacyActivity;
import nyx.com.e3laniapplication.activities.main.SimpleMainActivity;
import nyx.com.e3laniapplication.activities.main.TimeLineActivity;
import nyx.com.e3laniapplication.api.APIUrl;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.services.MyFirebaseMessagingService;


public class LaunchTest extends ServerTest {
    /**
     * Robolectric's application, the same context that SharedPrefManager and the shadow start
     * queue are read from here.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPrefManager prefs() {
        return SharedPrefManager.getInstance(app());
    }

    /**
     * "94" followed by a number from 1000000 to 9999998, since the cast yields 0 to 8999998; for
     * example a random value of 0.5 gives 1000000 + 4499999, so the phone is "945499999". Each
     * test therefore logs in as a user that is most likely fresh.
     */
    private static String phone() {
        return "94" + (1000000 + (int) (Math.random() * 8999999));
    }

    /** The next started activity that matches, skipping the others. */
    private static Intent started(Predicate<Intent> p) {
        // Every intent read here is removed from the queue, whether or not it matches, so a later
        // call only sees activities started after the match. When the queue runs dry, the call
        // fails the test with an AssertionError.
        Intent i;
        while ((i = shadowOf(app()).getNextStartedActivity()) != null)
            if (p.test(i)) return i;
        throw new AssertionError("not started");
    }

    private static Intent started(Class<?> c) {
        // An intent with only an action, such as ACTION_VIEW or ACTION_CHOOSER, has a null
        // component and never matches here.
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()));
    }

    /**
     * Empties the start queue, so a following assertNull(getNextStartedActivity()) or started call
     * sees only new starts.
     */
    private static void clearStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null) ;
    }

    private static SimpleMainActivity home() {
        // setup() runs create, start and resume; the wait for a non-empty adapter lets callers
        // look up feed rows, and it needs the server to hold at least one ad.
        SimpleMainActivity a = Robolectric.buildActivity(SimpleMainActivity.class).setup().get();
        RecyclerView feed = a.findViewById(R.id.myRecyclerView);
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        return a;
    }

    /** The user's new ads, the newest of the feed. */
    private static void newAds(User u, int n) throws Exception {
        // Creates n ads through the test server in category 1, titled ad0 to ad(n-1).
        for (int k = 0; k < n; k++)
            get("api/public/api/ads/create?user_id=" + u.getUser_id() + "&token=" + u.getToken() + "&title=ad" + k + "&details=x&cat_id=1");
    }

    private static RecyclerViewAdapterForAdsV2.MyView adRow(SimpleMainActivity a, int k) {
        // The holder is null while the position is not laid out, which is why callers wait on
        // adRow(...) != null before using it.
        return (RecyclerViewAdapterForAdsV2.MyView) ((RecyclerView) a.findViewById(R.id.myRecyclerView))
                .findViewHolderForAdapterPosition(k);
    }

    /**
     * The active network saved by offline(true); offline(false) puts back whatever was saved.
     */
    private static android.net.NetworkInfo network;

    private static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is only saved when going offline, so the restore step reuses the value from
        // the last offline(true).
        if (off) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(off ? null : network);
    }

    /** The launcher loads and caches what the server holds, shows the main categories and the banners. */
    @Test
    public void launchLoadsCategoriesAndFeed() {
        SimpleMainActivity a = home();
        // The three lists the launcher caches under these preference keys.
        waitFor(() -> !prefs().readData("cats").isEmpty() && !prefs().readData("cities").isEmpty()
                && !prefs().readData("contact_methods").isEmpty());
        RecyclerView cats = a.findViewById(R.id.recyclerview1);
        // The strip must show fewer categories than the cache holds, because only the main
        // categories appear there.
        waitFor(() -> cats.getAdapter().getItemCount() > 0 && cats.getAdapter().getItemCount() < prefs().getCatsV2().size());
        // The cached cities must match the server's cities table row for row in count.
        assertEquals(server.table("cities").size(), prefs().getCitiesV2().size());
        assertTrue(a.findViewById(R.id.go_gps).isEnabled());
        SliderLayout slider = a.findViewById(R.id.slider);
        waitFor(() -> slider.getVisibility() == View.VISIBLE);
        // a banner linking outside opens the browser, a company banner the company
        slider.stopAutoCycle();
        slider.setCurrentPosition(0);
        slider.getCurrentSlider().getView().performClick();
        // This relies on the server's banner order: the first banner links outside and the second
        // names company 1.
        assertTrue(started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString().contains("w/info.php"));
        slider.setCurrentPosition(1);
        slider.getCurrentSlider().getView().performClick();
        assertEquals("1", started(CompanyActivity.class).getStringExtra("id"));
        // a market banner (target 5000), on either slider, opens the market its link names
        for (String type : new String[]{Banner.BANNER_SLIDER, Banner.TIMELINE_SLIDER}) {
            // The banner is built directly and its click action is invoked; each slider type must
            // lead to GlobalLoading with w 6 and id 2.
            new Banner("", "2", type, "5000").getClickActionForSlider(a).onClick(null);
            Intent market = started(GlobalLoading.class);
            // Joining both extras into one string checks them in one assertion, and a -1 shows
            // that an extra is missing.
            assertEquals("6 2", market.getIntExtra("w", -1) + " " + market.getIntExtra("id", -1));
        }
        // the old home screen hands on to this one; back on it is harmless
        Robolectric.buildActivity(TimeLineActivity.class).setup().get().onBackPressed();
        // started skips any other starts and only requires that SimpleMainActivity was started
        // somewhere after the old screen's setup or back press.
        started(SimpleMainActivity.class);
    }

    /** An ad of the feed's reply with some fields changed ("full." for the ad's full record). */
    private static AdPreview ad(JSONObject base, Object... kv) throws Exception {
        // The base is copied through toString so that it stays unchanged across calls. "full"
        // holds the full record as a JSON string, so it is parsed, edited and written back as a
        // string.
        JSONObject o = new JSONObject(base.toString());
        JSONObject full = new JSONObject(o.getString("full"));
        // kv alternates key and value, for example ("price", "500", "full.phone", "") edits the
        // outer price and the full record's phone. An odd length fails on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            // substring(5) drops the five characters of the "full." prefix.
            if (k.startsWith("full.")) full.put(k.substring(5), kv[i + 1]);
            else o.put(k, kv[i + 1]);
        }
        return new AdPreview(o.put("full", full.toString()));
    }

    /** A feed row recycled from another ad shows its own ad only; a row keeps its market teaser; a like asking for a log-in changes nothing. */
    @Test
    public void recycledFeedRows() throws Exception {
        // Six new ads make sure that position 5 exists in the feed.
        newAds(login(phone()), 6);
        SimpleMainActivity a = home();
        RecyclerView feed = a.findViewById(R.id.myRecyclerView);
        // Row 5 must be bound and must carry the market teaser before its text can be read.
        waitFor(() -> feed.getAdapter().getItemCount() >= 6 && adRow(a, 5) != null
                && adRow(a, 5).extra_container.findViewById(R.id.go_to_market) != null);
        RecyclerViewAdapterForAdsV2.MyView fifth = adRow(a, 5);
        String teaser = ((TextView) fifth.extra_container.findViewById(R.id.title)).getText().toString();
        // Rebinding the same holder at the same position three times must keep the same teaser and
        // not replace it with another market's.
        for (int k = 0; k < 3; k++) {
            feed.getAdapter().bindViewHolder(fifth, 5);
            assertEquals(teaser, ((TextView) fifth.extra_container.findViewById(R.id.title)).getText().toString());
        }

        // Logging out makes a like ask for a log-in.
        prefs().Logout(null);
        // The first ad of the latest page serves as the template for two ads with opposite fields.
        JSONObject base = new JSONObject(get("api/public/api/ads/fetchAll?fetch_type=latest&start=0"))
                .getJSONObject("res_body").getJSONArray("ads").getJSONObject(0);
        StringBuilder longText = new StringBuilder();
        // Thirty words give the first ad a long description that the second binding has to
        // replace.
        for (int k = 0; k < 30; k++) longText.append("كلمة ");
        // The two ads differ in every checked field: ad type, price, market, phone, description
        // length and liked state. Binding both into one holder shows whether each view is reset.
        ArrayList<AdPreview> ads = new ArrayList<>(Arrays.asList(
                ad(base, "ad_type", "1", "price", "-1", "full.market_id", "1", "full.phone", "", "full.details", longText, "full.isLiked", true),
                ad(base, "ad_type", "0", "price", "500", "full.market_id", "-1", "full.phone", "0933000001", "full.details", "قصير", "full.isLiked", false)));
        // imageClicked is overridden with an empty body, so image taps in this adapter do nothing.
        RecyclerViewAdapterForAdsV2 adapter = new RecyclerViewAdapterForAdsV2(ads, a, new LinkedList<>()) {
            @Override
            public void imageClicked(int pos, int num_image) {
            }
        };
        // The holder is created with view type 0 on the feed and then bound first to ad 0 and then
        // to ad 1.
        RecyclerViewAdapterForAdsV2.MyView h = (RecyclerViewAdapterForAdsV2.MyView) adapter.createViewHolder(feed, 0);
        adapter.bindViewHolder(h, 0);
        adapter.bindViewHolder(h, 1);
        // After ad 1 is bound, the featured and market marks from ad 0 must be gone and the
        // WhatsApp button and price must be shown.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), Arrays.asList(h.featured.getVisibility(),
                h.in_market.getVisibility(), h.whatsapp.getVisibility(), h.PriceText.getVisibility()));
        // After the tap, the description must still be ad 1's short text and must not fall back to
        // ad 0's long one.
        h.desc.performClick();
        assertTrue(h.desc.getText().toString().startsWith("قصير"));
        // The like text must not keep ad 0's orange liked colour.
        assertTrue(h.like.getCurrentTextColor() != a.getResources().getColor(R.color.colorOrange));
        h.like.performClick();
        started(LoginActivity.class);
        // The logged-out like only leads to LoginActivity and leaves the model's liked flag false.
        assertFalse(ads.get(1).full.isLiked());
    }

    /** The privacy screen opens on first run, Continue waits for the box, and it is not shown again. */
    @Test
    public void firstRunPrivacy() {
        // On first run the launcher starts the privacy screen, because "firsttime" is not yet
        // stored.
        Robolectric.buildActivity(SimpleMainActivity.class).setup();
        Intent i = started(StartingPrivacyActivity.class);
        StartingPrivacyActivity p = Robolectric.buildActivity(StartingPrivacyActivity.class, i).setup().get();
        View go = p.findViewById(R.id.go_continue);
        // Continue stays disabled until the agree box is checked.
        assertFalse(go.isEnabled());
        p.findViewById(R.id.agree_box).performClick();
        assertTrue(go.isEnabled());
        go.performClick();
        assertTrue(p.isFinishing());
        // Accepting stores "no" under "firsttime", which the launcher checks on later launches.
        assertEquals("no", prefs().readData("firsttime"));
        // The queue is cleared first, so the null check below proves that the second launch
        // started nothing.
        clearStarted();
        Robolectric.buildActivity(SimpleMainActivity.class).setup();
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Back without agreeing leaves the app
        p = Robolectric.buildActivity(StartingPrivacyActivity.class).setup().get();
        p.onBackPressed();
        assertTrue(p.isFinishing());
    }

    /** A feed row's picture, market, WhatsApp, options and like (logged out); the bottom navigation. */
    @Test
    public void homeFeedRowActionsAndNavigation() {
        SimpleMainActivity a = home();
        RecyclerView feed = a.findViewById(R.id.myRecyclerView);
        NestedScrollView scroller = a.findViewById(R.id.scroller);
        RecyclerViewAdapterForAdsV2.MyView row = null;
        // The loop looks for a row with a visible market mark and at least one picture. When every
        // loaded row has been checked, it scrolls to fetch the next page, so it depends on the
        // server holding such an ad.
        for (int k = 0; row == null; k++) {
            int n = feed.getAdapter().getItemCount();
            // k reaches n only when all loaded rows have been checked and none matched.
            if (k == n) { // the next page
                // The large offset scrolls to the bottom, which requests the next page. Idling the
                // main looper lays out the new rows before adRow looks them up.
                scroller.scrollTo(0, scroller.getScrollY() + 100000);
                waitFor(() -> feed.getAdapter().getItemCount() > n);
                shadowOf(Looper.getMainLooper()).idle();
            }
            RecyclerViewAdapterForAdsV2.MyView h = adRow(a, k);
            if (h.in_market.getVisibility() == View.VISIBLE && h.images_holder.getChildCount() > 0) row = h;
        }
        // Intents started by setup and paging are dropped, so the checks below see only what the
        // row's clicks start.
        clearStarted();
        row.images_holder.findViewById(R.id.pic_1).performClick();
        // The full-screen image viewer receives the row's title.
        assertEquals(row.titleText.getText().toString(), started(ZoomableImageFullScreen.class).getStringExtra("title"));

        row.in_market.performClick();
        // The market mark opens GlobalLoading with w 6 and an id that must exist in the server's
        // markets table.
        Intent m = started(GlobalLoading.class);
        assertEquals(6, m.getIntExtra("w", -1));
        String marketId = String.valueOf(m.getIntExtra("id", -1));
        assertTrue(server.table("markets").stream().anyMatch(x -> x.get("id").getAsString().equals(marketId)));

        // Installing a package under this name makes the WhatsApp tap find the app; the tap then
        // opens a send link.
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        shadowOf(a.getPackageManager()).installPackage(wa);
        row.whatsapp.performClick();
        assertTrue(started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString().startsWith("https://api.whatsapp.com/send?phone="));

        // the options popup: open, share, more of its category
        row.info.performClick();
        // option(k) taps the k-th entry of the popup that info opened: 0 opens the ad, 1 shares
        // it, and 2 lists more of its category.
        option(0);
        Intent open = started(PostActivity.class);
        FullPost post = (FullPost) open.getSerializableExtra("post");
        assertEquals(row.titleText.getText().toString(), post.getTitle());
        // not liked (logged out): the ad offers "add to favourites"
        PostActivity page = Robolectric.buildActivity(PostActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fablike).getVisibility());
        row.info.performClick();
        option(1);
        // The share intent is wrapped in a chooser, and the real send intent is carried in
        // EXTRA_INTENT.
        Intent share = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(APIUrl.SERVER + "w/details.php?id=" + post.getId()));
        row.info.performClick();
        option(2);
        assertEquals(post.getTitle(), started(CategoryAdsActivity.class).getStringExtra("name"));
        row.like.performClick();
        started(LoginActivity.class);

        // bottom navigation (logged out: profile and selling lead to login)
        int[] ids = {R.id.bell, R.id.search, R.id.go_settings, R.id.go_gps, R.id.go_tv, R.id.go_profile, R.id.go_sell};
        Class<?>[] to = {MyNotifications.class, SimpleSearchActivity.class, SimpleSettingsActivity.class,
                LatestAds.class, BannersActivity.class, LoginActivity.class, LoginActivity.class};
        for (int k = 0; k < ids.length; k++) {
            a.findViewById(ids[k]).performClick();
            started(to[k]);
        }
        // The last tap, sell, shows the please-login toast.
        assertEquals(a.getString(R.string.please_login_to_continue), ShadowToast.getTextOfLatestToast());
    }

    private static void option(int k) {
        // The entries are read as the direct children of the first child of the latest dialog's
        // content view, in their shown order.
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup content = d.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(k).performClick();
    }

    /** A market teaser, a like, paging, pull to refresh (also offline), the markets and companies tabs. */
    @Test
    public void homeFeedPagingRefreshAndTabs() throws Exception {
        User u = login(phone());
        // Eleven ads are more than the first page of 10, so scrolling has another page to load.
        newAds(u, 11);
        SimpleMainActivity a = home();
        RecyclerView feed = a.findViewById(R.id.myRecyclerView);
        waitFor(() -> feed.getAdapter().getItemCount() == 10);
        // every fifth ad carries a top market's teaser
        waitFor(() -> adRow(a, 5).extra_container.findViewById(R.id.go_to_market) != null);
        // The teaser opens MarketActivity with the market passed as a serialized PublicMarket.
        adRow(a, 5).extra_container.findViewById(R.id.go_to_market).performClick();
        assertTrue(started(MarketActivity.class).getSerializableExtra("market") instanceof PublicMarket);
        // Logged in, the like reaches the server's likes table under this user.
        adRow(a, 0).like.performClick();
        waitFor(() -> server.table("likes").stream().anyMatch(l -> l.get("user_id").getAsString().equals(u.getUser_id())));
        ((NestedScrollView) a.findViewById(R.id.scroller)).scrollTo(0, 100000);
        waitFor(() -> feed.getAdapter().getItemCount() > 10);

        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it lets
        // the test call onRefresh without a swipe gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swifeRefresh));
        refresh.onRefresh();
        // A refresh reloads only the first page of 10.
        waitFor(() -> feed.getAdapter().getItemCount() == 10);
        // With no active network, a refresh must leave the 10 loaded ads in place.
        offline(true);
        refresh.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, feed.getAdapter().getItemCount());
        offline(false);

        // The markets tab swaps the same recycler view to the markets adapter, so feed now holds
        // markets.
        a.findViewById(R.id.go_markets).performClick();
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        clearStarted();
        ((RecyclerViewAdapterForMarkets.MyView) feed.findViewHolderForAdapterPosition(0)).body.performClick();
        // A market row opens GlobalLoading with w 6, as the feed's market mark does.
        assertEquals(6, started(GlobalLoading.class).getIntExtra("w", -1));

        // The companies tab reuses the same view with the companies adapter.
        a.findViewById(R.id.go_companies).performClick();
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerViewAdapterForCompanies.MyView) feed.findViewHolderForAdapterPosition(0)).body.performClick();
        started(CompanyActivity.class);
        // pulled to refresh while the markets still load: the ads come back
        a.findViewById(R.id.go_markets).performClick();
        refresh.onRefresh();
        waitFor(() -> feed.getAdapter() instanceof RecyclerViewAdapterForAdsV2 && feed.getAdapter().getItemCount() == 10);
    }

    private static void load(Intent i) {
        // GlobalLoading fetches its target and finishes itself; waiting for isFinishing leaves the
        // target's start in the queue.
        Activity g = Robolectric.buildActivity(GlobalLoading.class, i).setup().get();
        waitFor(g::isFinishing);
    }

    private static Intent link(String path) {
        // Opens DeepLoading on a server URL and returns only the next start, or null when the link
        // is rejected.
        Robolectric.buildActivity(DeepLoading.class, new Intent(Intent.ACTION_VIEW, Uri.parse(APIUrl.SERVER + path))).setup();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Shared ad and market links open through GlobalLoading; other links, no network and removed ads say so. */
    @Test
    public void sharedLinksOpenAdOrMarket() {
        Intent g = link("w/details.php?id=1");
        // An ad link maps to w 3 and, below, a market link to w 6, each with the id taken from the
        // link.
        assertEquals(3, g.getIntExtra("w", -1));
        load(g);
        assertEquals("1", ((FullPost) started(PostActivity.class).getSerializableExtra("post")).getId());
        g = link("w/market.php?id=1");
        assertEquals(6, g.getIntExtra("w", -1));
        load(g);
        assertEquals("1", ((PublicMarket) started(MarketActivity.class).getSerializableExtra("market")).getId());
        // An unknown path starts nothing and shows the ppr toast.
        assertNull(link("profile/alofoq"));
        assertEquals(app().getString(R.string.ppr), ShadowToast.getTextOfLatestToast());
        // A missing id and a non-numeric id are both rejected the same way; the toast is reset
        // each time, so every pass proves its own toast.
        for (String broken : new String[]{"w/details.php", "w/market.php?id=abc"}) {
            ShadowToast.reset();
            assertNull(link(broken));
            assertEquals(app().getString(R.string.ppr), ShadowToast.getTextOfLatestToast());
        }

        // An ad id the server does not hold.
        Intent gone = new Intent().putExtra("w", 3).putExtra("id", 987654);
        offline(true);
        // Offline, GlobalLoading finishes at once and shows no_internet before anything is
        // fetched.
        Activity off = Robolectric.buildActivity(GlobalLoading.class, gone).setup().get();
        assertTrue(off.isFinishing());
        assertTrue(ShadowToast.showedToast(off.getString(R.string.no_internet)));
        offline(false);
        // Online, the same intent finishes with a removed-ad message and starts no activity.
        load(gone);
        assertEquals("الاعلان المختار لم يعد موجودا حالياً", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Each push names a target that the notification's tap opens; two targets open at once. */
    @Test
    public void pushNotificationOpensItsTarget() throws Exception {
        login(phone());
        // setupService creates the service, and the shadow NotificationManager records what it
        // posts.
        MyFirebaseMessagingService s = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each case pairs a target type with its id; to[k] is the activity the notification's tap
        // must start. The id "1 2" for a user message ends up as user_id 1 and post_id 2.
        String[][] cases = {{NOTIFICATION_OPEN_POST, "1"}, {NOTIFICATION_OPEN_MARKET, "1"}, {NOTIFICATION_OPEN_USER_MESSAGE, "1 2"},
                {NOTIFICATION_OPEN_SUPPORT, ""}, {NOTIFICATION_OPEN_ACCOUNT, ""}, {NOTIFICATION_POST_DELIVERED, "3"},
                {NOTIFICATION_EXTERNAL_PATH, "https://example.org"}, {NOTIFICATION_OPEN_COMPANY, "1"}};
        Class<?>[] to = {GlobalLoading.class, GlobalLoading.class, SingleChatActivity.class, AdminChatActivity.class,
                ProfileActivity.class, MyAds.class, SimpleMainActivity.class, SimpleMainActivity.class};
        for (int k = 0; k < cases.length; k++) {
            // the push service's part: a message with a notification and the target in its data
            s.onMessageReceived(new RemoteMessage.Builder("e3lani@fcm.googleapis.com").addData("target_type", cases[k][0])
                    .addData("target_id", cases[k][1]).addData("gcm.n.e", "1").addData("gcm.n.title", "إعلاني")
                    .addData("gcm.n.body", "رسالة").build());
            // Every case is read under notification id 0, so each new notification replaces the
            // one before.
            Notification n = shadowOf(nm).getNotification(0);
            assertEquals("إعلاني", shadowOf(n).getContentTitle());
            // The external-path and company cases also start an activity directly on receipt,
            // before any tap.
            if (k == 6) assertEquals("https://example.org", started(WebViewActivity.class).getStringExtra("website_address"));
            if (k == 7) assertEquals("1", started(CompanyActivity.class).getStringExtra("id"));
            // Sending the content PendingIntent makes the shadow record the activity it starts.
            n.contentIntent.send();
            Intent tap = started(to[k]);
            // The post case maps to w 3 and the market case to w 6, both with id 1.
            if (k < 2) assertEquals((k == 0 ? 3 : 6) + " 1", tap.getIntExtra("w", -1) + " " + tap.getIntExtra("id", -1));
            if (k == 2) assertEquals("1 2", tap.getStringExtra("user_id") + " " + tap.getStringExtra("post_id"));
        }
        // a data-only message: nothing to show, but the delivered ad is no longer queued
        prefs().saveDelayedPostPost(new DelayedPost("خزانة", "جديدة", "100", "1", "المزة", "0", "", "-1", "-1",
                new String[0], new ArrayList<>(), "1"));
        s.onMessageReceived(new RemoteMessage.Builder("e3lani@fcm.googleapis.com")
                .addData("target_type", NOTIFICATION_POST_DELIVERED).addData("target_id", "3").build());
        assertNull(prefs().readDelayedPost());
    }

    /** The launcher routes the same extras when a notification opens it; some targets need a login. */
    @Test
    public void launcherRoutesNotificationExtras() throws Exception {
        // Logged out, the support target only shows the login toast.
        Intent i = new Intent().putExtra("target_type", NOTIFICATION_OPEN_SUPPORT).putExtra("target_id", "");
        Robolectric.buildActivity(SimpleMainActivity.class, i).setup();
        assertEquals(app().getString(R.string.login_to_continyue), ShadowToast.getTextOfLatestToast());
        login(phone());
        clearStarted();
        // After logging in, the same extras open the admin chat.
        Robolectric.buildActivity(SimpleMainActivity.class, i).setup();
        started(AdminChatActivity.class);
        Robolectric.buildActivity(SimpleMainActivity.class, new Intent().putExtra("target_type", NOTIFICATION_OPEN_POST)
                .putExtra("target_id", "4")).setup();
        // The string target id "4" reaches GlobalLoading as the int extra 4.
        assertEquals(4, started(GlobalLoading.class).getIntExtra("id", -1));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A new token is stored and the public and city topics are subscribed. */
    @Test
    public void newTokenIsStoredAndSubscribed() throws Exception {
        login(phone());
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        // The new token is stored under the preference key "B".
        assertEquals("token-1", prefs().readData("B"));
        // the SDK's queue of topic operations, in the store its FirebaseMessaging keeps (set up once per JVM)
        Task<?> subscriber = (Task<?>) field(FirebaseMessaging.getInstance(), "topicsSubscriberTask");
        waitFor(subscriber::isComplete);
        SharedPreferences topics = (SharedPreferences) field(field(subscriber.getResult(), "store"), "sharedPreferences");
        // The city topic is built from the logged-in user's city id.
        String city = "S!e3lani_city_" + prefs().getUser().getCity_id() + ",";
        waitFor(() -> topics.getString("topic_operation_queue", "").contains("S!e3lani_public,")
                && topics.getString("topic_operation_queue", "").contains(city));
    }

    /** The unread count on the home screen, the list, and a row's tap; logged out the list is empty. */
    @Test
    public void myNotifications() throws Exception {
        // Logged out, the list shows its empty view.
        MyNotifications none = Robolectric.buildActivity(MyNotifications.class).setup().get();
        waitFor(() -> none.findViewById(R.id.no_items_found).getVisibility() == View.VISIBLE);

        User u = login(phone());
        prefs().saveData("1", "ZZUIO");
        // The server adds an admin reply, which gives this user one unread notification.
        server.adminReply(u.getUser_id(), "أهلاً");
        SimpleMainActivity a = home();
        TextView counter = a.findViewById(R.id.nots_counter);
        waitFor(() -> counter.getVisibility() == View.VISIBLE);
        assertEquals("1", counter.getText().toString());
        a.findViewById(R.id.bell).performClick();
        MyNotifications list = Robolectric.buildActivity(MyNotifications.class, started(MyNotifications.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview5);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("أهلاً", ((TextView) row.findViewById(R.id.desc)).getText().toString());
        // Opening the list marks every one of this user's notifications as read on the server.
        assertTrue(server.table("notifications").stream().filter(n -> n.get("user_id").getAsString().equals(u.getUser_id()))
                .allMatch(n -> n.get("read").getAsBoolean()));
        row.performClick();
        // A row's tap relaunches the launcher with the support target, which it routes as
        // launcherRoutesNotificationExtras checks.
        assertEquals(NOTIFICATION_OPEN_SUPPORT, started(SimpleMainActivity.class).getStringExtra("target_type"));
    }
}
