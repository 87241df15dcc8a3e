/*
 * Robolectric tests that drive the app's browsing screens against the test server from ServerTest,
 * using its server, login, get, waitFor and settle. Static helpers create ads and markets by raw
 * multipart POSTs. cache() stores the category and city lists in SharedPrefManager, which the list
 * screens read. Each test builds an activity, clicks its views, and pops the next started Intent
 * to build the following screen. Results are checked both on screen and in the server's tables
 * (ads, likes), and each test must call cache() before building a screen with city or category
 * spinners.
 */
package nyx.com.e3laniapplication.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import nyx.com.e3laniapplication.Models.CompanyLogo;
import nyx.com.e3laniapplication.Models.Market;
import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.Models.RetrofitModels.FullPost;
import nyx.com.e3laniapplication.Models.RetrofitModels.User;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.ServerTest;
import nyx.com.e3laniapplication.activities.accounts.LoginActivity;
import nyx.com.e3laniapplication.activities.accounts.ProfileActivity;
import nyx.com.e3laniapplication.activities.details.ZoomableImageFullScreen;
import nyx.com.e3laniapplication.activities.details.posts.PostActivity;
import nyx.com.e3laniapplication.activities.details.posts.SelectFilters;
import nyx.com.e3laniapplication.activities.edits.SimpleSearchActivity;
import nyx.com.e3laniapplication.activities.external.WebViewActivity;
import nyx.com.e3laniapplication.activities.infinites.*;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;
import nyx.com.e3laniapplication.activities.main.SimpleMainActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;

public class BrowsingTest extends ServerTest {
    /**
     * Phone numbers passed to login(): ads are created by SELLER, while BUYER is the one who
     * likes, reports and chats.
     */
    private static final String SELLER = "959090001", BUYER = "959090002";

    /** A multipart POST to the server's API with that many pictures; its reply's res_body. */
    private static JsonElement post(String path, int pics, String... kv) throws Exception {
        // The path is relative to the API root, so post("ads/create", ...) goes to server URL +
        // "api/public/api/ads/create".
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "api/public/api/" + path).openConnection();
        c.setDoOutput(true);
        // The boundary declared here must match the "--XyZ" delimiters written below and the
        // closing "--XyZ--", or the server cannot split the parts.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        StringBuilder b = new StringBuilder();
        // kv holds name/value pairs in turn, so ("id", "7") becomes one part named id with body 7;
        // an odd-length kv throws at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2)
            b.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(kv[i]).append("\"\r\n\r\n").append(kv[i + 1]).append("\r\n");
        // Each picture is a part named pics with file names p0.png, p1.png, …, and a body of the
        // three bytes "png"; pics = 0 sends no file parts.
        for (int i = 0; i < pics; i++)
            b.append("--XyZ\r\nContent-Disposition: form-data; name=\"pics\"; filename=\"p").append(i).append(".png\"\r\n\r\npng\r\n");
        // Writing the body and then reading getInputStream sends the request; HttpURLConnection
        // throws on an error status, so a rejected call fails the calling test.
        c.getOutputStream().write((b + "--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
        // The reply must be a JSON object; only its res_body element is returned, and callers take
        // "id" or deserialize it as they need.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("res_body");
    }

    /** A user's ad on the server, as the posting screens create it; returns its id. */
    private static String newAd(User u, String title, String city, String link, String price, int pics, String... more)
            throws Exception {
        // These defaults fill every field the create call is given; cat_id takes the link
        // argument, and details is derived from the title so each ad's details differ.
        List<String> kv = new ArrayList<>(Arrays.asList("user_id", u.getUser_id(), "token", u.getToken(), "title", title,
                "details", "تفاصيل " + title, "price", price, "city_id", city, "cat_id", link, "phone", "0933000009"));
        // Extra pairs go after the defaults, so a name repeated here, such as phone in
        // adPageLoggedOut, is sent twice with the override last.
        kv.addAll(Arrays.asList(more));
        // The new ad's id is read as a string from res_body; tests compare it with AdPreview ids
        // and parse it for int extras.
        return post("ads/create", pics, kv.toArray(new String[0])).getAsJsonObject().get("id").getAsString();
    }

    /** Caches the categories and cities as the home screen does. */
    private static void cache() throws Exception {
        // Saves each init reply's res_body as JSON text under the key "cats" or "cities", the same
        // word used in the query.
        for (String q : new String[]{"cats", "cities"})
            SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).saveData(JsonParser.parseString(
                    get("api/public/api/v3/app/init?query=" + q)).getAsJsonObject().get("res_body").toString(), q);
    }

    /**
     * Counts ads with status "1" whose field contains the text. It uses contains, not equals, so
     * live("city_id", "5") also counts a city id such as "15". It includes ads posted by other
     * tests, which is why the paging checks use it instead of a fixed number.
     */
    private static long live(String field, String text) {
        return server.table("ads").stream().filter(a -> a.get("status").getAsString().equals("1")
                && a.get(field).getAsString().contains(text)).count();
    }

    /**
     * Returns -1 until the ad shows up, which the waitFor loops use as "not loaded yet"; every
     * item must be an AdPreview or the cast throws.
     */
    private static int indexOf(List<?> items, String id) {
        for (int i = 0; i < items.size(); i++) if (((AdPreview) items.get(i)).getId().equals(id)) return i;
        return -1;
    }

    private static View item(RecyclerView list, int pos) {
        // A holder exists only after the list lays out that position, so scrolling first and then
        // waiting is needed before the view can be read.
        list.scrollToPosition(pos);
        waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static View row(RecyclerView list, int pos, int id) {
        return item(list, pos).findViewById(id);
    }

    /**
     * Scrolls to each adapter position in turn, so titles past the visible rows are read too; the
     * result follows adapter order.
     */
    private static List<String> titles(RecyclerView list, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) l.add(((TextView) row(list, i, id)).getText().toString());
        return l;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a) {
        // Each call removes one Intent from the shadow's queue, so the clicks and next() calls
        // must come in the same order as the screens are started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    /** The next started screen of that class (the home screen may start others first). */
    private static Intent started(Activity a, Class<?> screen) {
        // Discards the started Intents of other classes; if none matches, next() fails its
        // assertNotNull once the queue is empty, which ends the loop.
        for (Intent i = next(a); ; i = next(a)) if (i.getComponent().getClassName().equals(screen.getName())) return i;
    }

    /** Taps the category row of that name; returns the screen it opens. */
    private static Intent tap(Activity a, String name) {
        RecyclerView rows = a.findViewById(R.id.recycler_view);
        // The row is found by its category_title text, and the click goes to its row_id view,
        // which opens the next screen.
        row(rows, titles(rows, R.id.category_title).indexOf(name), R.id.row_id).performClick();
        return next(a);
    }

    private static void click(View v, String label) {
        // Walks the whole view tree depth first and clicks every TextView whose text equals the
        // label, not only the first one found.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) v.performClick();
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) click(((ViewGroup) v).getChildAt(i), label);
    }

    private static boolean liked(User u, String id) {
        // Reads the server's likes table directly, so the check does not depend on what the page's
        // buttons show.
        return server.table("likes").stream().anyMatch(l -> l.get("post_id").getAsString().equals(id)
                && l.get("user_id").getAsString().equals(u.getUser_id()));
    }

    /** The ad's page as GlobalLoading opens it. */
    private static PostActivity page(String id) throws Exception {
        // user_id "-1" fetches the ad without a user. The reply is passed as the "post" extra, the
        // same key the search results put on the Intent they start.
        FullPost p = new Gson().fromJson(post("ads/fetch", 0, "id", id, "user_id", "-1"), FullPost.class);
        return Robolectric.buildActivity(PostActivity.class, new Intent().putExtra("post", p)).setup().get();
    }

    /** The latest ads of all cities, then of the saved or chosen city, paged by scrolling; an empty city says so. */
    @Test
    public void latestAdsByCity() throws Exception {
        // The user that login returns is also the one the screens act as; the later tests log out
        // or log in again to switch.
        User u = login(SELLER);
        String last = null;
        // Eleven ads in city 5 are one more than a first page of 10, so a second page exists; last
        // holds the newest ad.
        for (int i = 0; i < 11; i++) last = newAd(u, "طاولة " + i, "5", "10", "1000", 0);
        cache();
        LatestAds all = Robolectric.buildActivity(LatestAds.class, new Intent()).setup().get();
        waitFor(() -> all.items.size() == 10);
        // The newest ad comes first: index 0 holds the ad created last.
        assertEquals(0, indexOf(all.items, last));
        // The saved value "5" under this key makes the next LatestAds start with spinner position
        // 5, as the next assertion shows.
        SharedPrefManager.getInstance(all).saveData("5", "ZZUIO");
        LatestAds a = Robolectric.buildActivity(LatestAds.class, new Intent()).setup().get();
        Spinner cities = a.findViewById(R.id.profile_city_edit);
        assertEquals(5, cities.getSelectedItemPosition());
        waitFor(() -> a.items.size() == 10);
        // Every item on the first page carries the name of city 5.
        assertTrue(a.items.stream().allMatch(x -> ((AdPreview) x).getCity().equals("طرطوس")));
        // Scrolling far past the end triggers the next page.
        a.mainScrollView.scrollTo(0, 1000000);
        // Two pages hold at most 20. For example, 11 ads from this test plus 3 from others give
        // live = 14, so the wait is for 14 items.
        waitFor(() -> a.items.size() == Math.min(20, live("city_id", "5")));

        // Counts down from city 4 to find an id with no live ads; it stops at 0 if every city has
        // one.
        int empty = 4;
        while (empty > 0 && live("city_id", "" + empty) > 0) empty--;
        if (empty > 0) { // a city without ads (other tests may have posted in all of them)
            cities.setSelection(empty);
            // After the selection change, the reply for the empty city shows the not-found view,
            // whose text is checked next.
            waitFor(() -> a.noItemsFound.getVisibility() == View.VISIBLE);
            assertEquals(a.getString(R.string.no_ads_in_city_found), text(a, R.id.not_found_text));
        }
    }

    /** Offline, the latest ads request nothing and show nothing. */
    @Test
    public void latestAdsOffline() throws Exception {
        cache();
        // A null active network makes the app see no connection, while the test server still runs.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        LatestAds a = Robolectric.buildActivity(LatestAds.class, new Intent()).setup().get();
        // loadingFlag false right after setup shows no request was started; the empty list is not
        // reported as "no ads" either, since noItemsFound stays GONE.
        assertFalse(a.loadingFlag);
        assertEquals(0, a.items.size());
        assertEquals(View.GONE, a.noItemsFound.getVisibility());
    }

    /** From the home strip, categories down to a category's ads, by city, sorted and filtered; nothing found says so. */
    @Test
    public void categoryAdsWithCitySortAndFilters() throws Exception {
        User u = login(SELLER);
        // Two ads in city 3 under category 1, with prices 5000 and 9000 and attribute 1 set to
        // different values; the filter step below picks between them.
        newAd(u, "كيا ريو", "3", "1", "5000", 0, "attributes", "[{\"id\":\"1\",\"value\":\"كيا\"}]");
        newAd(u, "تويوتا يارس", "3", "1", "9000", 0, "attributes", "[{\"id\":\"1\",\"value\":\"تويوتا\"}]");
        cache();
        SimpleMainActivity home = Robolectric.buildActivity(SimpleMainActivity.class).setup().get();
        RecyclerView strip = home.findViewById(R.id.recyclerview1);
        // The strip fills from the cached categories asynchronously, so the row is looked up only
        // once its title appears.
        waitFor(() -> titles(strip, R.id.category_title).contains("سيارات"));
        row(strip, titles(strip, R.id.category_title).indexOf("سيارات"), R.id.row_id).performClick();
        // The home screen may start other screens first, so started() skips them.
        Intent cars = started(home, CategoriesActivity.class);
        // Here par is an int extra, while the show-all and row intents below carry par and cat as
        // strings.
        assertEquals(1, cars.getIntExtra("par", 0));
        CategoriesActivity sub = Robolectric.buildActivity(CategoriesActivity.class, cars).setup().get();
        sub.findViewById(R.id.show_all).performClick();
        assertEquals("1", next(sub).getStringExtra("par"));
        Intent sale = tap(sub, "سيارات للبيع");
        assertEquals("1", sale.getStringExtra("cat"));
        assertEquals("2", sale.getStringExtra("par"));
        CategoryAdsActivity c = Robolectric.buildActivity(CategoryAdsActivity.class, sale).setup().get();
        RecyclerView list = c.mainRecylceView;
        waitFor(() -> titles(list, R.id.title).containsAll(Arrays.asList("كيا ريو", "تويوتا يارس")));
        ((Spinner) c.findViewById(R.id.profile_city_edit)).setSelection(3);
        // Idling the main looper for a second lets the spinner's selection callback and any
        // delayed reload run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With city 3 the default order puts the ad created second first.
        waitFor(() -> !c.loadingFlag && titles(list, R.id.title).equals(Arrays.asList("تويوتا يارس", "كيا ريو")));
        ((Spinner) c.findViewById(R.id.order_by_type)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !c.loadingFlag && titles(list, R.id.title).equals(Arrays.asList("كيا ريو", "تويوتا يارس")));

        c.findViewById(R.id.filters_btn).performClick();
        Intent toFilters = next(c);
        SelectFilters f = Robolectric.buildActivity(SelectFilters.class, toFilters).setup().get();
        ((Spinner) row(f.findViewById(R.id.recycler_view), 0, R.id.prop_val_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        f.findViewById(R.id.searchnow).performClick();
        // The filter screen's result is handed back by hand, since the two activities are built
        // separately and the shadow does not route it.
        shadowOf(c).receiveResult(toFilters, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        waitFor(() -> titles(list, R.id.title).equals(Arrays.asList("كيا ريو")));
        // The info line shows the chosen attribute as "name : value".
        assertEquals("الماركة : كيا", text(c, R.id.info));

        c.findViewById(R.id.filters_btn).performClick();
        toFilters = next(c);
        f = Robolectric.buildActivity(SelectFilters.class, toFilters).setup().get();
        ((EditText) f.findViewById(R.id.input_min_price)).setText("999999999");
        f.findViewById(R.id.searchnow).performClick();
        shadowOf(c).receiveResult(toFilters, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        waitFor(() -> c.noItemsFound.getVisibility() == View.VISIBLE);
        assertEquals(c.getString(R.string.no_results_found), ShadowToast.getTextOfLatestToast());
    }

    /** From the navigation, "show all" opens the latest ads; markets and companies categories open their lists. */
    @Test
    public void marketAndCompanyCategories() throws Exception {
        cache();
        // par -1 opens the top level of the category tree.
        CategoriesActivity top = Robolectric.buildActivity(CategoriesActivity.class, new Intent()
                .putExtra("par", -1).putExtra("name", "كل الفئات")).setup().get();
        top.findViewById(R.id.show_all).performClick();
        assertEquals(LatestAds.class.getName(), next(top).getComponent().getClassName());
        // Show all at the top level opens LatestAds and closes this screen.
        assertTrue(top.isFinishing());
        Activity markets = Robolectric.buildActivity(CategoriesActivity.class, tap(top, "الأسواق")).setup().get();
        Intent shops = tap(markets, "معارض سيارات");
        // target 21 is the same category id the markets/create call in adDetails uses.
        assertEquals(21, shops.getIntExtra("target", 0));
        AllMarkets m = Robolectric.buildActivity(AllMarkets.class, shops).setup().get();
        // Waits until a market from the server's own data appears in the list.
        waitFor(() -> m.items.stream().anyMatch(x -> ((Market) x).getName().equals("معرض النور للسيارات")));

        Activity companies = Robolectric.buildActivity(CategoriesActivity.class, tap(top, "الشركات")).setup().get();
        AllCompanies co = Robolectric.buildActivity(AllCompanies.class, tap(companies, "شركات تقنية")).setup().get();
        waitFor(() -> co.items.size() > 0);
        // The first company in the list is checked by name.
        assertEquals("شركة الأفق للبرمجيات", ((CompanyLogo) co.items.get(0)).getName());
    }

    /** An ad's page from a list: pictures, price, attributes, call, WhatsApp, share, like, report, chat, its market. */
    @Test
    public void adDetails() throws Exception {
        User seller = login(SELLER);
        // A market in category 21, city 1; its id is linked to the ad through the market field and
        // checked on the page's market button.
        String market = post("markets/create", 0, "user_id", seller.getUser_id(), "token", seller.getToken(),
                "title", "معرض الشام", "desc", "سيارات", "cat_id", "21", "plan_id", "1", "city_id", "1").getAsJsonObject().get("id").getAsString();
        // Two pictures, so the pager below has two pages.
        String id = newAd(seller, "كيا سبورتاج", "1", "1", "123000", 2, "market", market,
                "attributes", "[{\"id\":\"1\",\"value\":\"كيا\"}]");
        // The buyer logs in after the ad is made, so the page is seen by someone who is not its
        // owner.
        User buyer = login(BUYER);
        cache();
        LatestAds list = Robolectric.buildActivity(LatestAds.class, new Intent()).setup().get();
        waitFor(() -> indexOf(list.items, id) >= 0);
        row(list.mainRecylceView, indexOf(list.items, id), R.id.pic_1).performClick();
        PostActivity p = Robolectric.buildActivity(PostActivity.class, next(list)).setup().get();
        assertEquals("كيا سبورتاج", text(p, R.id.ad_title));
        // The price is shown with a currency string appended after a space.
        assertEquals("123000 " + p.getString(R.string.s_p), text(p, R.id.ad_price));
        assertEquals("كيا", ((TextView) row(p.findViewById(R.id.recyclerview3_details), 0, R.id.prop_val)).getText().toString());
        // Tapping the second picture opens a dialog whose pager starts at index 1, the zero-based
        // position of that picture.
        p.findViewById(R.id.post_pic_2).performClick();
        ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        p.findViewById(R.id.phone_call).performClick();
        // The dial Intent carries the phone number newAd sends by default.
        assertEquals("tel:0933000009", next(p).getDataString());
        p.findViewById(R.id.whatsapp_call).performClick();
        // No WhatsApp is installed under Robolectric, so the page reports it in a toast.
        assertEquals("Whatsapp is not installed !", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.fabShare).performClick();
        // Share opens a chooser; the shared text sits in the Intent wrapped under EXTRA_INTENT and
        // ends with the ad's web link.
        Intent share = next(p).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("w/details.php?id=" + id));

        // Liking swaps in the dislike button once the server replies, and the like row appears in
        // the table; disliking reverses both.
        p.findViewById(R.id.fablike).performClick();
        waitFor(() -> p.findViewById(R.id.fabdislike).getVisibility() == View.VISIBLE);
        assertTrue(liked(buyer, id));
        p.findViewById(R.id.fabdislike).performClick();
        waitFor(() -> p.findViewById(R.id.fablike).getVisibility() == View.VISIBLE);
        assertFalse(liked(buyer, id));
        p.findViewById(R.id.fabreport).performClick();
        // The report dialog's send button is found by its label text.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), p.getString(R.string.report_send));
        assertEquals(p.getString(R.string.reps), ShadowToast.getTextOfLatestToast());

        p.findViewById(R.id.go_chat).performClick();
        Intent chat = next(p);
        // The chat Intent names the ad and its seller, so the conversation goes to the owner.
        assertEquals(id, chat.getStringExtra("post_id"));
        assertEquals(seller.getUser_id(), chat.getStringExtra("user_id"));
        p.findViewById(R.id.show_market).performClick();
        Intent m = next(p);
        // w 6 with the market id is the same pair GlobalLoading is given for markets/fetch in
        // browsingOnServerErrors.
        assertEquals(6, m.getIntExtra("w", 0));
        assertEquals(Integer.parseInt(market), m.getIntExtra("id", 0));
    }

    /** Its owner is offered to edit the ad (not while offline) and cannot chat about it; related ads open. */
    @Test
    public void ownAdOffersEdit() throws Exception {
        // The seller is still logged in, so page() opens the ad for its own owner; price "0" is
        // shown as "---".
        String id = newAd(login(SELLER), "سجادة عجمي", "1", "10", "0", 0);
        PostActivity p = page(id);
        assertEquals("---", text(p, R.id.ad_price));
        // The chat button is disabled for the owner.
        assertFalse(p.findViewById(R.id.go_chat).isEnabled());
        // The first related ad opens with w 3, the value GlobalLoading uses with ads/fetch.
        item(p.findViewById(R.id.recyclerview2), 0).performClick();
        assertEquals(3, next(p).getIntExtra("w", 0));
        ConnectivityManager cm = (ConnectivityManager) p.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        p.findViewById(R.id.edit_ad_btn).performClick();
        assertEquals(p.getString(R.string.connect_plz), ShadowToast.getTextOfLatestToast());
        // Offline, editing only shows a toast and the page stays open.
        assertFalse(p.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(online);
        p.findViewById(R.id.edit_ad_btn).performClick();
        Intent edit = next(p);
        // w 4 with the ad's id opens the edit flow, and the page finishes.
        assertEquals(4, edit.getIntExtra("w", 0));
        assertEquals(Integer.parseInt(id), edit.getIntExtra("id", 0));
        assertTrue(p.isFinishing());
    }

    /** Logged out, chatting asks for a log-in and a like is refused; an ad without a phone cannot be called; no ad, no page. */
    @Test
    public void adPageLoggedOut() throws Exception {
        // Price "-1" and an empty phone override the defaults.
        String id = newAd(login(SELLER), "مكتبة خشبية", "1", "10", "-1", 0, "phone", "");
        // Logs out before the page is built, so it opens logged out.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).Logout(null);
        PostActivity p = page(id);
        // With no phone, both call buttons are disabled.
        assertFalse(p.findViewById(R.id.phone_call).isEnabled());
        assertFalse(p.findViewById(R.id.whatsapp_call).isEnabled());
        p.findViewById(R.id.go_chat).performClick();
        assertEquals(p.getString(R.string.login_to_continyue), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(p).getComponent().getClassName());
        p.findViewById(R.id.fablike).performClick();
        // The refusal toast comes after a delay, so the test waits for it; no like row may reach
        // the server.
        waitFor(() -> "يرجى تسجيل الدخول".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.table("likes").stream().noneMatch(l -> l.get("post_id").getAsString().equals(id)));
        // A page built without a "post" extra finishes at once.
        assertTrue(Robolectric.buildActivity(PostActivity.class, new Intent()).setup().get().isFinishing());
    }

    /** A feed picture opens the ad's pictures full screen at that picture; swiping moves between them. */
    @Test
    public void picturesFullScreen() throws Exception {
        // Three pictures; as the newest ad it is expected at feed row 0.
        newAd(login(SELLER), "كاميرا كانون", "1", "9", "300", 3);
        SimpleMainActivity home = Robolectric.buildActivity(SimpleMainActivity.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.myRecyclerView);
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        assertEquals("كاميرا كانون", ((TextView) row(feed, 0, R.id.title)).getText().toString());
        // Tapping the second picture opens the full-screen viewer at index 1.
        row(feed, 0, R.id.pic_2).performClick();
        ZoomableImageFullScreen z = Robolectric.buildActivity(ZoomableImageFullScreen.class,
                started(home, ZoomableImageFullScreen.class)).setup().get();
        ViewPager pager = z.findViewById(R.id.pager);
        assertEquals("كاميرا كانون", text(z, R.id.title));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Setting the current item stands in for a swipe.
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }

    /** A search finds ads (paged), markets and companies; a blank query does nothing; no match says so. */
    @Test
    public void searchAdsMarketsAndCompanies() throws Exception {
        User u = login(SELLER);
        // A market whose title contains the query, in category 22, so the market section of the
        // results has a match.
        post("markets/create", 0, "user_id", u.getUser_id(), "token", u.getToken(), "title", "سوق الأفق",
                "desc", "كل شيء", "cat_id", "22", "plan_id", "1", "city_id", "2");
        String last = null;
        // Eleven matching ads make two pages; only the newest, at row 0, gets a picture, and its
        // pic_1 is clicked below.
        for (int i = 0; i < 11; i++) last = newAd(u, "زمرد الأفق " + i, "2", "9", "100", i == 10 ? 1 : 0);
        SimpleSearchActivity s = Robolectric.buildActivity(SimpleSearchActivity.class, new Intent()).setup().get();
        ((EditText) s.findViewById(R.id.query)).setText("   ");
        s.findViewById(R.id.go1).performClick();
        assertNull(shadowOf(s).getNextStartedActivity());
        assertFalse(s.isFinishing());
        ((EditText) s.findViewById(R.id.query)).setText("الأفق");
        s.findViewById(R.id.go1).performClick();
        // A real query closes the search screen after starting the results.
        assertTrue(s.isFinishing());
        GlobalSearchResults g = Robolectric.buildActivity(GlobalSearchResults.class, next(s)).setup().get();
        waitFor(() -> g.ads.size() == 10);
        long total = live("title", "الأفق");
        // The summary text states the total number of live matches, surrounded by spaces.
        assertTrue(text(g, R.id.description).contains(" " + total + " "));
        assertEquals(View.VISIBLE, g.findViewById(R.id.markets_view).getVisibility());
        assertTrue(g.markets.stream().anyMatch(m -> ((Market) m).getName().equals("سوق الأفق")));
        assertEquals(View.VISIBLE, g.findViewById(R.id.comps_view).getVisibility());
        assertEquals("شركة الأفق للبرمجيات", ((CompanyLogo) g.companies.get(0)).getName());
        g.mainScrollView.scrollTo(0, 1000000);
        // Paging as in latestAdsByCity: at most 20 after the second page, with the newest still
        // first.
        waitFor(() -> g.ads.size() == Math.min(20, total));
        assertEquals(0, indexOf(g.ads, last));
        row(g.mainRecylceView, 0, R.id.pic_1).performClick();
        // The results open the ad page with a FullPost under "post", the same shape page() builds.
        assertEquals(last, ((FullPost) next(g).getSerializableExtra("post")).getId());

        GlobalSearchResults none = Robolectric.buildActivity(GlobalSearchResults.class, new Intent()
                .putExtra("query", "لاشيءيطابقهذا")).setup().get();
        waitFor(() -> none.noItemsFound.getVisibility() == View.VISIBLE);
        assertEquals(0, none.ads.size());
    }

    /** The offers screen lists the banners and shows the user's offers page, which can be closed; the in-app web page. */
    @Test
    public void bannersAndWebPage() throws Exception {
        User u = login(BUYER);
        // The same init data the banners screen loads, used to work out the expected counts and
        // URL.
        JsonObject init = JsonParser.parseString(get("api/public/api/v3/app/init?query=ads")).getAsJsonObject()
                .getAsJsonObject("res_body");
        BannersActivity b = Robolectric.buildActivity(BannersActivity.class).setup().get();
        RecyclerView list = b.findViewById(R.id.middle_banners);
        waitFor(() -> list.getAdapter() != null);
        // The list holds the static pictures followed by the middle slider items, so its count is
        // the sum of the two arrays.
        assertEquals(init.getAsJsonArray("static_pics").size() + init.getAsJsonArray("middle_slider").size(),
                list.getAdapter().getItemCount());
        // The offers page URL gets the user's id appended as &id=…, which is why this test logs in
        // first.
        assertEquals(init.get("external_web_url").getAsString() + "&id=" + u.getUser_id(),
                shadowOf((WebView) b.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, b.findViewById(R.id.web_container).getVisibility());
        b.findViewById(R.id.close_web).performClick();
        // Closing hides the web container.
        assertEquals(View.GONE, b.findViewById(R.id.web_container).getVisibility());

        String url = server.getUrl() + "w/info.php?t=offers";
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("website_address", url))
                .setup().get();
        // WebViewActivity loads exactly the address passed under "website_address".
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.web)).getLastLoadedUrl());
    }

    /** Liking from the feed asks a log-in when logged out; a liked ad is listed in the favourites until it is deleted. */
    @Test
    public void favourites() throws Exception {
        User seller = login(SELLER);
        String id = newAd(seller, "دراجة هوائية", "1", "10", "700", 0);
        // Logged out, liking from the list sends the user to the login screen instead of the
        // server.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).Logout(null);
        cache();
        LatestAds out = Robolectric.buildActivity(LatestAds.class, new Intent()).setup().get();
        waitFor(() -> indexOf(out.items, id) >= 0);
        row(out.mainRecylceView, indexOf(out.items, id), R.id.go_like).performClick();
        assertEquals(LoginActivity.class.getName(), next(out).getComponent().getClassName());

        User buyer = login(BUYER);
        LatestAds in = Robolectric.buildActivity(LatestAds.class, new Intent()).setup().get();
        waitFor(() -> indexOf(in.items, id) >= 0);
        row(in.mainRecylceView, indexOf(in.items, id), R.id.go_like).performClick();
        // Logged in as the buyer, the like reaches the server, which the favourites list then
        // reads.
        waitFor(() -> liked(buyer, id));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.go_favourite).performClick();
        FavourieAds fav = Robolectric.buildActivity(FavourieAds.class, next(profile)).setup().get();
        waitFor(() -> indexOf(fav.items, id) >= 0);
        item(fav.mainRecylceView, indexOf(fav.items, id)).performClick();
        // Tapping a favourite opens it by id through an int extra.
        assertEquals(Integer.parseInt(id), next(fav).getIntExtra("id", 0));

        // After this edit request by the seller, the favourites list no longer shows the ad and
        // reports it is empty.
        post("ads/edit", 0, "user_id", seller.getUser_id(), "token", seller.getToken(), "post_id", id, "code", "9");
        FavourieAds empty = Robolectric.buildActivity(FavourieAds.class).setup().get();
        waitFor(() -> empty.noItemsFound.getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.fav_is_empty), text(empty, R.id.not_found_text));
    }

    /** A list shows the reply to its latest query only; a search page under way is not asked for again; a parent category missing from the cache still opens. */
    @Test
    public void listsFollowTheLatestQuery() throws Exception {
        User u = login(SELLER);
        // Eleven ads in city 5 fill a full first page; the two car ads sit in cities 4 and 1 under
        // category 1.
        for (int i = 0; i < 11; i++) newAd(u, "مصباح " + i, "5", "10", "1000", 0);
        newAd(u, "هوندا سيفيك", "4", "1", "7000", 0);
        newAd(u, "نيسان صني", "1", "1", "6000", 0);
        cache();
        LatestAds a = Robolectric.buildActivity(LatestAds.class, new Intent()).setup().get();
        waitFor(() -> a.items.size() == 10 && !a.loadingFlag);
        Spinner cities = a.findViewById(R.id.profile_city_edit);
        // all cities, then Tartus, before either reply arrives
        cities.getOnItemSelectedListener().onItemSelected(cities, null, 0, 0);
        cities.getOnItemSelectedListener().onItemSelected(cities, null, 5, 5);
        waitFor(() -> !a.loadingFlag);
        settle();
        // Only the reply to the second query, city 5, may fill the list: one page of 10, every
        // item from that city.
        assertEquals(10, a.items.size());
        assertTrue(a.items.stream().allMatch(x -> ((AdPreview) x).getCity().equals("طرطوس")));

        CategoryAdsActivity c = Robolectric.buildActivity(CategoryAdsActivity.class, new Intent().putExtra("cat", "1")
                .putExtra("par", "2").putExtra("name", "سيارات للبيع")).setup().get();
        waitFor(() -> !c.loadingFlag);
        Spinner city = c.findViewById(R.id.profile_city_edit);
        // Latakia, then Damascus
        city.getOnItemSelectedListener().onItemSelected(city, null, 4, 4);
        city.getOnItemSelectedListener().onItemSelected(city, null, 1, 1);
        waitFor(() -> !c.loadingFlag);
        settle();
        // The first query's results must not end up in the list: the Damascus ad is present, and
        // every time line ends with that city's name.
        RecyclerView list = c.mainRecylceView;
        assertTrue(titles(list, R.id.title).contains("نيسان صني"));
        assertTrue(titles(list, R.id.time).stream().allMatch(t -> t.endsWith("دمشق")));

        GlobalSearchResults g = Robolectric.buildActivity(GlobalSearchResults.class, new Intent()
                .putExtra("query", "مصباح")).setup().get();
        waitFor(() -> g.ads.size() == 10 && !g.loadingFlag);
        // Asking for another page while one is loading; loadingFlag is set at once and cleared
        // once the reply is handled.
        g.loadMore(0);
        assertTrue(g.loadingFlag);
        waitFor(() -> !g.loadingFlag);

        // par 999 is not in the cached categories; the screen still opens, with show all hidden.
        CategoriesActivity unknown = Robolectric.buildActivity(CategoriesActivity.class, new Intent().putExtra("par", 999)
                .putExtra("name", "فئة قديمة")).setup().get();
        assertEquals(View.GONE, unknown.findViewById(R.id.show_all).getVisibility());
    }

    /** On error statuses: the ad and market loading screens offer a retry; the favourites give up quietly. */
    @Test
    public void browsingOnServerErrors() throws Exception {
        login(BUYER);
        // Each pair is an endpoint and the w value GlobalLoading uses to call it: 3 for an ad, 6
        // for a market.
        for (String[] c : new String[][]{{"ads/fetch", "3"}, {"markets/fetch", "6"}}) {
            // The server answers this endpoint with status 500.
            server.fail(c[0], 500);
            GlobalLoading g = Robolectric.buildActivity(GlobalLoading.class, new Intent().putExtra("w", Integer.parseInt(c[1]))
                    .putExtra("id", 1)).setup().get();
            // A failed load shows the try-again button.
            waitFor(() -> g.findViewById(R.id.go_try_again).getVisibility() == View.VISIBLE);
        }
        server.fail("ads/fetchAll", 500);
        FavourieAds fav = Robolectric.buildActivity(FavourieAds.class).setup().get();
        // The favourites show no retry; the test waits for the server's failed() count to reach 11
        // and for loading to end.
        waitFor(() -> server.failed() == 11 && !fav.loadingFlag);
    }
}
