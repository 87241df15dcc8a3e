/*
 * Robolectric tests that drive the market and company screens the way a user would, then check
 * both the views and the server's tables. Each screen is built with open(). The intent it starts
 * is taken with next(), and any hop through GlobalLoading is resolved by opened(). cache() stores
 * categories, cities and contact methods in the shared preferences before any market screen
 * starts. List rows are bound straight from the adapter by row() instead of being laid out.
 * Private map state is read through field().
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
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nyx.com.e3laniapplication.Customes.YoutubePlayerActivity;
import nyx.com.e3laniapplication.Fragments.MarketContactsEditFragment;
import nyx.com.e3laniapplication.Fragments.MarketContactsFragment;
import nyx.com.e3laniapplication.Fragments.MarketDetailsEditFragment;
import nyx.com.e3laniapplication.Models.Market;
import nyx.com.e3laniapplication.Models.RetrofitModels.User;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.ServerTest;
import nyx.com.e3laniapplication.activities.accounts.LoginActivity;
import nyx.com.e3laniapplication.activities.details.CompanyActivity;
import nyx.com.e3laniapplication.activities.details.market.MapsActivity;
import nyx.com.e3laniapplication.activities.details.market.MarketActivity;
import nyx.com.e3laniapplication.activities.details.market.MarketControlPanel;
import nyx.com.e3laniapplication.activities.details.market.MarketFinalization;
import nyx.com.e3laniapplication.activities.details.posts.AdPreviewActivity;
import nyx.com.e3laniapplication.activities.details.posts.NextAttribute;
import nyx.com.e3laniapplication.activities.edits.EditProfile;
import nyx.com.e3laniapplication.activities.external.WebViewActivity;
import nyx.com.e3laniapplication.activities.infinites.AllCompanies;
import nyx.com.e3laniapplication.activities.infinites.AllMarkets;
import nyx.com.e3laniapplication.activities.infinites.MyMarkets;
import nyx.com.e3laniapplication.activities.infinites.SelectCatActivity;
import nyx.com.e3laniapplication.activities.infinites.SelectCatForMarketCreation;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.maps.ClientLandingActivity;

/**
 * Each test logs in with its own phone number, so myMarket, which matches on manager_id, finds
 * only that test's market.
 */
public class MarketsTest extends ServerTest {
    /** A category's markets → the market's page: its ads, and its map contact on the map. */
    @Test
    public void browseMarketAndOpenItsMap() throws Exception {
        cache();
        AllMarkets all = markets();
        waitFor(() -> all.items.size() > 0);
        int pos = 0;
        while (!((Market) all.items.get(pos)).getId().equals("1")) pos++;
        row(all.mainRecylceView, pos).findViewById(R.id.body).performClick();
        // The row click starts GlobalLoading rather than the market page, so opened() runs that
        // loading screen and returns the intent it starts next.
        MarketActivity market = open(MarketActivity.class, opened(next(all)));
        waitFor(() -> market.findViewById(R.id.market_name_view) != null);
        assertEquals("معرض النور للسيارات", ((TextView) market.findViewById(R.id.market_name_view)).getText().toString());
        RecyclerView ads = market.findViewById(R.id.recyclerview3);
        waitFor(() -> ads.getAdapter().getItemCount() > 0);

        RecyclerView contacts = fragment(market, MarketContactsFragment.class).getView().findViewById(R.id.recyclerview3);
        // Row 1 of the contacts list is the map contact; binding it with row() attaches the click
        // listener that starts MapsActivity.
        row(contacts, 1).findViewById(R.id.row_id).performClick();
        Intent map = next(market);
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        MapsActivity maps = open(MapsActivity.class, map);
        // The map is set asynchronously. field() reads the private mMap of the activity and then
        // the private markers list of that map object.
        waitFor(() -> field(maps, "mMap") != null);
        List<Marker> markers = (List<Marker>) field(field(maps, "mMap"), "markers");
        assertEquals(33.5138, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(36.2765, markers.get(0).getPosition().longitude, 1e-9);

        // a market that no longer exists
        GlobalLoading gone = open(GlobalLoading.class, new Intent().putExtra("w", 6).putExtra("id", 999999));
        waitFor(gone::isFinishing);
        assertEquals("المتجر المختار لم يعد موجودا حالياً", ShadowToast.getTextOfLatestToast());
    }

    /** A category's companies → the company's page: a post's site, its video, its contacts, share. */
    @Test
    public void browseCompanyPostsVideoAndContacts() {
        // target 31 with fetch "categorycompanies" lists the companies of one category, which is
        // the same extras pattern markets() uses for markets.
        AllCompanies all = open(AllCompanies.class, new Intent().putExtra("target", 31)
                .putExtra("fetch", "categorycompanies").putExtra("name", "tech"));
        waitFor(() -> all.items.size() > 0);
        row(all.mainRecylceView, 0).findViewById(R.id.body).performClick();
        CompanyActivity company = open(CompanyActivity.class, next(all));
        // sc_c turning visible marks the end of the company fetch; before that, c_desc would still
        // be empty.
        waitFor(() -> company.findViewById(R.id.sc_c).getVisibility() == View.VISIBLE);
        assertEquals("شركة الأفق للبرمجيات", ((TextView) company.findViewById(R.id.c_desc)).getText().toString());

        RecyclerView posts = company.findViewById(R.id.recyclerview3);
        // Row 0 is a post with a site: its click carries a website_address that ends with that
        // company's info page. Row 1's body_clicker opens the video player instead.
        row(posts, 0).findViewById(R.id.comp_item_layout).performClick();
        assertTrue(next(company).getStringExtra("website_address").endsWith("w/info.php?t=company1"));
        row(posts, 1).findViewById(R.id.body_clicker).performClick();
        YoutubePlayerActivity player = open(YoutubePlayerActivity.class, next(company));
        assertEquals("abc123XYZ00", ((YouTubePlayerView) player.findViewById(R.id.youtube_player)).getVideoId());

        // recyclerview4 holds the company's contacts; its first row opens an in-app web page.
        row(company.findViewById(R.id.recyclerview4), 0).findViewById(R.id.row_id).performClick();
        assertEquals(WebViewActivity.class.getName(), next(company).getComponent().getClassName());
        company.findViewById(R.id.go_share).performClick();
        // Sharing starts a chooser, so the shared text sits in the intent wrapped under
        // EXTRA_INTENT, not in the started intent itself.
        Intent share = next(company).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("profile/alofoq"));

        // a company that no longer exists
        CompanyActivity gone = open(CompanyActivity.class, new Intent().putExtra("id", "999999").putExtra("url", ""));
        waitFor(gone::isFinishing);
        assertEquals(str(R.string.selected_market_does_not_exist), ShadowToast.getTextOfLatestToast());
    }

    /** Open a market from the markets list: category, then plan; it is then in My markets. */
    @Test
    public void openMarket() throws Exception {
        User user = login("955127001");
        cache();
        AllMarkets all = markets();
        all.findViewById(R.id.add_market_btn).performClick();
        SelectCatForMarketCreation cats = open(SelectCatForMarketCreation.class, next(all));
        // Row 0 of the top categories, then row 0 of its subcategories; the second pick starts
        // MarketFinalization with cat_id "21".
        row(cats.findViewById(R.id.recycler_view), 0).findViewById(R.id.row_id).performClick();
        SelectCatForMarketCreation sub = open(SelectCatForMarketCreation.class, next(cats));
        row(sub.findViewById(R.id.recycler_view), 0).findViewById(R.id.row_id).performClick();
        Intent finalization = next(sub);
        assertEquals("21", finalization.getStringExtra("cat_id"));
        MarketFinalization form = open(MarketFinalization.class, finalization);
        RecyclerView plans = form.findViewById(R.id.recycler_view);
        // The form is usable only once both plans have loaded; each plan row is also the submit
        // button.
        waitFor(() -> plans.getAdapter().getItemCount() == 2);

        form.findViewById(R.id.go_terms).performClick();
        assertTrue(next(form).getStringExtra("website_address").contains("w/info.php?t=terms"));
        // The active network is saved before being cleared, so that it can be restored after the
        // offline check.
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        row(plans, 0).performClick();
        assertEquals(str(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Details and contacts are filled first, so the toasts that follow come from the title
        // check and then from the terms check, one per click.
        type(form, R.id.market_details, "Used cars");
        type(form, R.id.market_contacts, "0955127001");
        row(plans, 0).performClick();
        assertEquals(str(R.string.enter_market_name), ShadowToast.getTextOfLatestToast());
        type(form, R.id.market_title, "Shop 127");
        row(plans, 0).performClick();
        assertEquals(str(R.string.u_have_to_agree_terms), ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.agree_checkbox)).setChecked(true);
        row(plans, 0).performClick();
        // Submission is asynchronous, so the test waits for the started activity before reading it
        // with next().
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(MyMarkets.class.getName(), next(form).getComponent().getClassName());
        JsonObject created = myMarket(user);
        assertEquals("Shop 127", created.get("name").getAsString());
        // Row 0 was clicked, and it is saved as plan_id "1".
        assertEquals("1", created.get("plan_id").getAsString());

        MyMarkets mine = open(MyMarkets.class, new Intent());
        waitFor(() -> mine.items.size() == 1);
        assertEquals("Shop 127", ((Market) mine.items.get(0)).getName());
        // scrolled to the end: an empty next page leaves the list as it is
        mine.loadMore(0);
        waitFor(() -> mine.loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, mine.noItemsFound.getVisibility());
    }

    /** Opening a market: logged out, not verified, no markets yet. */
    @Test
    public void openMarketNeedsAVerifiedLogin() throws Exception {
        // No login has happened yet, so the first click takes the logged-out branch.
        cache();
        AllMarkets all = markets();
        all.findViewById(R.id.add_market_btn).performClick();
        assertEquals(str(R.string.login_to_open_market), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(all).getComponent().getClassName());

        User user = login("955127002");
        // Status "-1" is written back through userLogin, so the app treats the stored user as not
        // verified.
        user.setStatus("-1");
        SharedPrefManager.getInstance(all).userLogin(user);
        all.findViewById(R.id.add_market_btn).performClick();
        assertEquals(str(R.string.verify_to_post), ShadowToast.getTextOfLatestToast());
        assertEquals(EditProfile.class.getName(), next(all).getComponent().getClassName());

        // This user has no market, so My markets ends on its no-items view.
        MyMarkets mine = open(MyMarkets.class, new Intent());
        waitFor(() -> mine.noItemsFound.getVisibility() == View.VISIBLE);
    }

    /** My markets → control panel: edit the details, see the statistics, start an ad in the market, delete it. */
    @Test
    public void manageMarketDetails() throws Exception {
        User user = login("955128001");
        cache();
        MarketControlPanel panel = panel(user, "Shop 128");
        EditText title = panel.findViewById(R.id.market_title);
        assertEquals("Shop 128", title.getText().toString());
        // An empty title is refused before any server call, and the refusal shows as the
        // enter_market_name toast.
        title.setText("");
        panel.findViewById(R.id.save_market_details).performClick();
        assertEquals(str(R.string.enter_market_name), ShadowToast.getTextOfLatestToast());
        title.setText("Shop 128 new");
        ((Spinner) panel.findViewById(R.id.market_city_spinner)).setSelection(2);
        panel.findViewById(R.id.save_market_details).performClick();
        waitFor(() -> myMarket(user).get("name").getAsString().equals("Shop 128 new"));
        assertEquals("3", myMarket(user).get("city_id").getAsString());
        assertEquals("0", ((TextView) panel.findViewById(R.id.statistics_num_featuered)).getText().toString());
        // The picker's result is fed back with receiveResult: selector_results holds the path of a
        // three-byte temp file, and the upload shows on the server as an icon field.
        panel.findViewById(R.id.change_market_pic).performClick();
        Intent pick = next(panel);
        File pic = File.createTempFile("market", ".png");
        Files.write(pic.toPath(), new byte[]{1, 2, 3});
        shadowOf(panel).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selector_results", new ArrayList<>(List.of(pic.getPath()))));
        waitFor(() -> myMarket(user).has("icon"));

        panel.findViewById(R.id.post_ad_here).performClick();
        Intent select = next(panel);
        // The -1 default makes a missing extra fail the comparison with the server's id instead of
        // passing silently.
        int id = select.getIntExtra("market_id", -1);
        assertEquals(Integer.parseInt(myMarket(user).get("id").getAsString()), id);
        SelectCatActivity cats = open(SelectCatActivity.class, select);
        row(cats.findViewById(R.id.recycler_view), 0).findViewById(R.id.row_id).performClick();
        SelectCatActivity sub = open(SelectCatActivity.class, next(cats));
        // Subcategory row 1 goes through GlobalLoading to NextAttribute, and market_id has to
        // survive both hops.
        row(sub.findViewById(R.id.recycler_view), 1).findViewById(R.id.row_id).performClick();
        Intent attrs = opened(next(sub));
        assertEquals(NextAttribute.class.getName(), attrs.getComponent().getClassName());
        assertEquals(id, attrs.getIntExtra("market_id", -1));
        // createMarket sent "0" plus the user's phone without its first three characters, and the
        // ad form is expected to prefill that same number as 0955128001.
        AdPreviewActivity ad = open(AdPreviewActivity.class, new Intent().putExtra("market_id", id));
        waitFor(() -> ((EditText) ad.findViewById(R.id.ad_phones)).getText().toString().equals("0955128001"));

        // Deletion asks for confirmation; only the dialog's positive button sends it, after which
        // the panel returns to My markets and the server row is gone.
        panel.findViewById(R.id.delete_market).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(panel).peekNextStartedActivity() != null);
        assertEquals(MyMarkets.class.getName(), next(panel).getComponent().getClassName());
        assertNull(myMarket(user));

        // a panel opened without its market
        MarketControlPanel none = Robolectric.buildActivity(MarketControlPanel.class, new Intent()).create().get();
        assertTrue(none.isFinishing());
        assertEquals(str(R.string.selected_market_does_not_exist), ShadowToast.getTextOfLatestToast());
    }

    /** The market's contacts: a place picked on the map is added, then deleted; an empty value is refused. */
    @Test
    public void editMarketContactsWithPickedPlace() throws Exception {
        User user = login("955128002");
        cache();
        MarketControlPanel panel = panel(user, "Shop 129");
        View root = contactsEditor(panel).getView();
        Spinner spinner = root.findViewById(R.id.spinner);
        // Saving with an empty value is refused with the enter_phone_here toast.
        root.findViewById(R.id.save_btn_contact).performClick();
        assertEquals(str(R.string.enter_phone_here), ShadowToast.getTextOfLatestToast());

        // Spinner position 2 is the method that shows the place picker; the contact added below is
        // saved as method "3".
        spinner.setSelection(2);
        waitFor(() -> root.findViewById(R.id.place_picker_btn).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.place_picker_btn).performClick();
        // The picker is started for a result, and this same intent is passed back to receiveResult
        // so that the panel matches the request.
        Intent pick = shadowOf(panel).getNextStartedActivityForResult().intent;
        ClientLandingActivity landing = open(ClientLandingActivity.class, pick);
        // Confirming before any marker is placed is refused with a toast.
        landing.findViewById(R.id.confirm_location).performClick();
        assertEquals(str(R.string.select_on_map_plz), ShadowToast.getTextOfLatestToast());
        View map = landing.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        waitFor(() -> field(landing, "mMap") != null);
        // The map view has no size until it is laid out. An ACTION_UP at (300, 100) inside the
        // 400×400 view then places exactly one marker.
        map.layout(0, 0, 400, 400);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
        assertEquals(1, ((List<?>) field(field(landing, "mMap"), "markers")).size());
        landing.findViewById(R.id.confirm_location).performClick();
        Intent place = shadowOf(landing).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(landing).getResultCode());
        shadowOf(panel).receiveResult(pick, Activity.RESULT_OK, place);
        // The value is built from both coordinates parsed as doubles and joined by a space: a lat
        // of "33.50" would read as 33.5. The editor has to hold this exact text.
        String value = Double.parseDouble(place.getStringExtra("lat")) + " " + Double.parseDouble(place.getStringExtra("lng"));
        assertEquals(value, ((EditText) root.findViewById(R.id.contact_value)).getText().toString());

        root.findViewById(R.id.save_btn_contact).performClick();
        // The market starts with the contact createMarket gave it, so the picked place becomes the
        // second entry, at index 1.
        waitFor(() -> myMarket(user).getAsJsonArray("contacts").size() == 2);
        JsonObject added = myMarket(user).getAsJsonArray("contacts").get(1).getAsJsonObject();
        assertEquals("3", added.get("method").getAsString());
        assertEquals(value, added.get("value").getAsString());

        RecyclerView list = root.findViewById(R.id.recyclerview3);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Row 1 is the place just added; deleting it and confirming brings the server back to the
        // single starting contact.
        row(list, 1).findViewById(R.id.category_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, myMarket(user).getAsJsonArray("contacts").size());
    }

    /** A contact row recycled from one without details shows the next contact's details. */
    @Test
    public void recycledContactRowsShowDetails() throws Exception {
        User user = login("955128004");
        cache();
        // This market gets a second contact through code=3 with details, while the first contact,
        // from createMarket, has none; rows 0 and 1 then differ in just that.
        createMarket(user, "Shop 131");
        String id = myMarket(user).get("id").getAsString();
        get("api/public/api/markets/edit?code=3&market_id=" + id + "&method=1&value=0955128005&details="
                + enc("المبيعات") + "&user_id=" + user.getUser_id() + "&token=" + enc(user.getToken()));
        // The market already exists, so only openPanel runs; panel() would create a second one.
        MarketControlPanel panel = openPanel();
        detailsShownOnRecycledRow(contactsEditor(panel).getView().findViewById(R.id.recyclerview3));
        MarketActivity market = open(MarketActivity.class, opened(new Intent().putExtra("w", 6).putExtra("id", Integer.parseInt(id))));
        // The same check runs on the public market page, whose contacts list uses its own adapter.
        detailsShownOnRecycledRow(fragment(market, MarketContactsFragment.class).getView().findViewById(R.id.recyclerview3));
    }

    /** Binds a contact without details, then one with details, to the same row. */
    private static void detailsShownOnRecycledRow(RecyclerView list) {
        // One holder is created and bound twice, as RecyclerView does when it reuses a row. This
        // proves that binding resets the details view both to GONE and back to VISIBLE.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        TextView details = holder.itemView.findViewById(R.id.category_details);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, details.getVisibility());
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("المبيعات", details.getText().toString());
    }

    /** A refusal and error statuses from the server show as such and leave each screen usable. */
    @Test
    public void marketScreensOnServerErrors() throws Exception {
        User user = login("955128006");
        cache();
        MarketControlPanel panel = panel(user, "Shop 132");
        View root = contactsEditor(panel).getView();
        RecyclerView list = root.findViewById(R.id.recyclerview3);
        // From here, calls to markets/edit answer with status 500, and the contact save, contact
        // delete and details save each have to show the error.
        server.fail("markets/edit", 500);
        ((EditText) root.findViewById(R.id.contact_value)).setText("0955128007");
        errorShown(() -> root.findViewById(R.id.save_btn_contact).performClick());
        assertTrue(root.findViewById(R.id.save_btn_contact).isEnabled());
        View row = row(list, 0);
        errorShown(() -> {
            row.findViewById(R.id.category_delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // After a failed delete, the row's button is enabled again and the row stays in the list.
        assertTrue(row.findViewById(R.id.category_delete).isEnabled());
        assertEquals(1, list.getAdapter().getItemCount());
        errorShown(() -> panel.findViewById(R.id.save_market_details).performClick());

        server.fail(null, 0);
        // cat_id "999" is sent with a valid form. The server refuses it with its own message, and
        // the plan row becomes clickable again.
        MarketFinalization form = open(MarketFinalization.class, new Intent().putExtra("cat_id", "999"));
        RecyclerView plans = form.findViewById(R.id.recycler_view);
        waitFor(() -> plans.getAdapter().getItemCount() == 2);
        type(form, R.id.market_title, "Shop 133");
        type(form, R.id.market_details, "Used cars");
        type(form, R.id.market_contacts, "0955128006");
        ((CheckBox) form.findViewById(R.id.agree_checkbox)).setChecked(true);
        View plan = row(plans, 0);
        plan.performClick();
        waitFor(plan::isEnabled);
        assertEquals("فئة السوق غير صحيحة", ShadowToast.getTextOfLatestToast());
        server.fail("markets/create", 500);
        errorShown(plan::performClick);
        assertTrue(plan.isEnabled());

        server.fail("companies/fetch", 500);
        CompanyActivity company = open(CompanyActivity.class, new Intent().putExtra("id", "1").putExtra("url", ""));
        // The test waits on the server's count of failed calls, then checks that a failed fetch
        // leaves the company screen open.
        waitFor(() -> server.failed() == 6);
        assertFalse(company.isFinishing());
        server.fail("markets/fetchAll", 500);
        AllMarkets all = markets();
        // The lists reset their loadingFlag after failures, so scrolling could load again.
        waitFor(() -> server.failed() == 11 && !all.loadingFlag);
        server.fail("markets/fetchAll", 500);
        AllCompanies companies = open(AllCompanies.class, new Intent().putExtra("target", 31)
                .putExtra("fetch", "categorycompanies").putExtra("name", "tech"));
        waitFor(() -> server.failed() == 11 && !companies.loadingFlag);
    }

    /**
     * The contacts editor is a child fragment of the details editor, so it is looked up in that
     * fragment's child manager, not in the activity's.
     */
    private static MarketContactsEditFragment contactsEditor(MarketControlPanel panel) {
        return (MarketContactsEditFragment) fragment(panel, MarketDetailsEditFragment.class)
                .getChildFragmentManager().findFragmentById(R.id.market_contacts_container);
    }

    /** Creates the user's market on the server and opens it as the user does: My markets → control panel. */
    private MarketControlPanel panel(User user, String title) throws Exception {
        // The market is created before My markets opens, since openPanel waits for exactly one
        // market in the list.
        createMarket(user, title);
        return openPanel();
    }

    /**
     * The market is created with plan 1, category 22 and city 1. Its one contact is "0" plus the
     * phone without its first three characters.
     */
    private static void createMarket(User user, String title) throws Exception {
        get("api/public/api/markets/create?title=" + enc(title) + "&desc=Phones&cat_id=22"
                + "&plan_id=1&contacts=0" + user.getPhone().substring(3) + "&city_id=1&address=Center&user_id="
                + user.getUser_id() + "&token=" + enc(user.getToken()));
    }

    /**
     * This assumes the logged-in user has exactly one market. The final wait makes sure both the
     * details and the statistics views have been inflated.
     */
    private static MarketControlPanel openPanel() {
        MyMarkets mine = open(MyMarkets.class, new Intent());
        waitFor(() -> mine.items.size() == 1);
        row(mine.mainRecylceView, 0).findViewById(R.id.body).performClick();
        MarketControlPanel panel = open(MarketControlPanel.class, opened(next(mine)));
        waitFor(() -> panel.findViewById(R.id.market_title) != null && panel.findViewById(R.id.statistics_views_count) != null);
        return panel;
    }

    /** A category's markets, as the categories list opens them. */
    private static AllMarkets markets() {
        return open(AllMarkets.class, new Intent().putExtra("target", 21).putExtra("fetch", "categorymarkets")
                .putExtra("name", "cars"));
    }

    /** The screen GlobalLoading opens for the given intent. */
    private static Intent opened(Intent loading) {
        // The loading screen resolves its target asynchronously, so the test waits until it has
        // started one.
        GlobalLoading g = open(GlobalLoading.class, loading);
        waitFor(() -> shadowOf(g).peekNextStartedActivity() != null);
        return next(g);
    }

    /**
     * The first markets row whose manager_id is the user's id, or null when there is none; the
     * delete check relies on that null.
     */
    private static JsonObject myMarket(User user) {
        for (JsonObject m : server.table("markets"))
            if (m.get("manager_id").getAsString().equals(user.getUser_id())) return m;
        return null;
    }

    /** Caches what the launcher caches: categories, cities and contact methods. */
    private static void cache() throws Exception {
        // Each key is fetched from app/init, and its res_body JSON is stored under that same key
        // as text.
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        for (String k : new String[]{"cats", "cities", "contact_methods"})
            prefs.saveData(JsonParser.parseString(get("api/public/api/v3/app/init?query=" + k))
                    .getAsJsonObject().get("res_body").toString(), k);
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup() takes the activity through create, start and resume, so views and listeners
        // exist when the test clicks.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static Intent next(Activity a) {
        // getNextStartedActivity removes the intent from the queue; each started screen can be
        // read only once.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    /** A row of the list, bound as the list binds it. */
    private static View row(RecyclerView list, int position) {
        // Each call binds a new, unattached holder of the position's view type, so click listeners
        // set during binding work without layout.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        // Only the activity's top-level fragments are searched; nested ones such as the contacts
        // editor need contactsEditor.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError(c.getSimpleName() + " not shown");
    }

    private static Object field(Object o, String name) {
        // Superclasses are searched as well, because getDeclaredField sees only fields declared in
        // that exact class.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // The error names the field when no class in the chain declares it.
        throw new AssertionError(name);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String enc(String s) {
        // URLEncoder uses form encoding, so a space becomes '+'.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
