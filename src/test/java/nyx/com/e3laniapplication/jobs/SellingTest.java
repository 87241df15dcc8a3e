/*
 * Robolectric tests that drive the app's selling screens one activity at a time and check toasts,
 * views, the queued ad in preferences and the server's ads table. Each step opens a screen with
 * open or go, and go builds the activity from the Intent the previous screen started, which next
 * takes from the shadow application's queue of started activities. next drops every non-matching
 * Intent it passes, so the screens must be awaited in the order they are started. row, item and
 * the base class's waitFor poll until asynchronous loads land. postAd and cache set up a server ad
 * or cached preferences without going through the screens.
 */
package nyx.com.e3laniapplication.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yalantis.ucrop.UCropActivity;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import nyx.com.e3laniapplication.Models.AdAttributeNoTransit;
import nyx.com.e3laniapplication.Models.DelayedPost;
import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.Models.RetrofitModels.User;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.ServerTest;
import nyx.com.e3laniapplication.activities.accounts.LoginActivity;
import nyx.com.e3laniapplication.activities.details.market.MarketControlPanel;
import nyx.com.e3laniapplication.activities.details.posts.AdPreviewActivity;
import nyx.com.e3laniapplication.activities.details.posts.AdStaticsActivity;
import nyx.com.e3laniapplication.activities.details.posts.DelayedPostReview;
import nyx.com.e3laniapplication.activities.details.posts.MultiPhotoSelectActivity;
import nyx.com.e3laniapplication.activities.details.posts.NextAttribute;
import nyx.com.e3laniapplication.activities.details.posts.PostActivity;
import nyx.com.e3laniapplication.activities.details.posts.PostsListActivity;
import nyx.com.e3laniapplication.activities.edits.AdEditActivity;
import nyx.com.e3laniapplication.activities.infinites.MyAds;
import nyx.com.e3laniapplication.activities.infinites.SelectCatActivity;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;
import nyx.com.e3laniapplication.activities.main.SimpleMainActivity;
import nyx.com.e3laniapplication.activities.main.TimeLineActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;

/** Selling: posting an ad, the queued ad, my ads, editing and statistics. */
public class SellingTest extends ServerTest {
    /**
     * Granted on the shadow application or passed to onRequestPermissionsResult; the result arrays
     * in postAdIntoMarket match this order, read first and write second.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Sell → category → attributes (with their checks) → details and a picture → queued → uploaded → My ads. */
    @Test
    public void postAdThroughAttributes() throws Exception {
        // Each test logs in with its own number, and ad() filters the ads table by this user's id
        // as well as the title.
        User u = login("955110021");
        SimpleMainActivity home = open(SimpleMainActivity.class, null);
        SharedPrefManager prefs = SharedPrefManager.getInstance(home);
        // Goes on only once both the cats and the cities preferences are written, the same keys
        // cache() writes in tests that skip the home screen.
        waitFor(() -> !prefs.readData("cats").isEmpty() && !prefs.readData("cities").isEmpty());
        click(home, R.id.go_sell);
        // Two category levels, each tapped on a fresh SelectCatActivity that the previous screen
        // started.
        tap(go(SelectCatActivity.class), "سيارات");
        tap(go(SelectCatActivity.class), "سيارات للبيع");
        // The loading screen is opened and left to start the first attribute screen.
        go(GlobalLoading.class);
        tap(go(NextAttribute.class), "تويوتا");
        NextAttribute year = go(NextAttribute.class);
        // 1970 is below the year attribute's minimum, so the toast names 1980 and the same screen
        // instance then takes 2015.
        answer(year, "1970");
        assertEquals("سنة الصنع" + year.getString(R.string.should_not_be_ls_than) + " 1980", toast());
        answer(year, "2015");
        NextAttribute color = go(NextAttribute.class);
        // An empty value is refused with the enter … please message, and the colour screen stays
        // open for the next answer.
        answer(color, "");
        assertEquals(color.getString(R.string.enter) + " اللون " + color.getString(R.string.please), toast());
        answer(color, "أبيض");
        AdPreviewActivity form = go(AdPreviewActivity.class);
        fill(form, "تويوتا كورولا نظيفة", "0955110021");
        String pic = pick(form);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        click(form, R.id.post_ad);
        // Takes the home-screen Intent, then drains every start left in the queue and asserts that
        // none is a second home screen.
        Intent toHome = next(SimpleMainActivity.class);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertNotEquals(toHome.getComponent(), i.getComponent()); // one tap, one home screen
        DelayedPost q = prefs.readDelayedPost();
        // The queued phone loses its leading 0 and gains 963, so 0955110021 becomes 963955110021;
        // attribute index 1 holds the year and the market stays -1 outside a market.
        assertEquals(Arrays.asList("تويوتا كورولا نظيفة", "963955110021", pic, "2015", "1", "-1"), Arrays.asList(q.getTitle(),
                q.getPhone(), q.getPics()[0], q.getAttributes().get(1).getValue(), q.getCategory(), q.getMarket()));
        // Opening home with the Intent the form started lets the queued ad upload; the wait ends
        // when the server has it and the queue is empty.
        open(SimpleMainActivity.class, toHome);
        waitFor(() -> ad(u, "تويوتا كورولا نظيفة") != null && prefs.readDelayedPost() == null);
        JsonObject ad = ad(u, "تويوتا كورولا نظيفة");
        assertEquals("2", ad.get("cat_id").getAsString());
        // Three attributes: brand, year and colour, answered on the three attribute screens above.
        assertEquals(3, ad.getAsJsonArray("atts").size());
        assertEquals(1, ad.getAsJsonArray("pics").size());
        row(open(MyAds.class, null).mainRecylceView, "تويوتا كورولا نظيفة");
    }

    /** From a market's control panel the ad goes into that market, its phone and address filled in. */
    @Test
    public void postAdIntoMarket() throws Exception {
        User u = login("933000001");
        cache("cats", "cities");
        // w selects what the loading screen loads; w=7 with id 1 ends at the control panel of
        // market 1.
        open(GlobalLoading.class, new Intent().putExtra("w", 7).putExtra("id", 1));
        click(go(MarketControlPanel.class), R.id.post_ad_here);
        tap(go(SelectCatActivity.class), "سيارات");
        tap(go(SelectCatActivity.class), "قطع غيار");
        go(GlobalLoading.class);
        go(NextAttribute.class);
        AdPreviewActivity form = go(AdPreviewActivity.class);
        // The address arrives from the market lookup asynchronously, so the test polls for it
        // before typing.
        waitFor(() -> text(form, R.id.ad_address).equals("دمشق - المزة"));
        // The nanoTime suffix gives this title a value from 0 to 99999, so ad() can pick out this
        // run's ad by its title.
        String title = "مرآة جانبية " + System.nanoTime() % 100000;
        fill(form, title, null);
        pick(form);
        click(form, R.id.post_ad); // nothing is queued until the storage permissions are granted
        // Request code 20 is the form's storage request; an empty result array, as for an
        // interrupted request, must not queue anything.
        form.onRequestPermissionsResult(20, STORAGE, new int[0]); // an interrupted request
        // One of the two results denied still queues nothing, as the next assertion checks.
        form.onRequestPermissionsResult(20, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(SharedPrefManager.getInstance(form).readDelayedPost());
        // Both granted lets the post go on to the home screen and the upload.
        form.onRequestPermissionsResult(20, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        go(SimpleMainActivity.class);
        waitFor(() -> ad(u, title) != null);
        JsonObject ad = ad(u, title);
        // Market 1, category 3, and the phone built from the login number 933000001 with the 963
        // prefix, as no phone was typed.
        assertEquals("1 3 963933000001", ad.get("market_id").getAsString() + " " + ad.get("cat_id").getAsString() + " "
                + ad.get("phone").getAsString());
    }

    /** Posting checks: log-in asked for, each empty or wrong field, no picture, 20 pictures at most; nothing is queued. */
    @Test
    public void postingChecks() throws Exception {
        SimpleMainActivity home = open(SimpleMainActivity.class, null);
        // Without a login, sell shows a toast and starts the login screen instead.
        click(home, R.id.go_sell);
        assertEquals(home.getString(R.string.please_login_to_continue), toast());
        next(LoginActivity.class);
        login("955110022");
        cache("cities");
        // Granted up front so the post taps below are not held at the permission request seen in
        // postAdIntoMarket.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        AdPreviewActivity f = open(AdPreviewActivity.class, null);
        // Each check taps post and expects one message; each following set fixes the field that
        // message named, so the checks must run in this order.
        check(f, R.string.enter_ad_title);
        set(f, R.id.ad_title, "واحد اثنان ثلاثة أربعة خمسة ستة سبعة");
        // A seven-word title passes the empty check but exceeds the title limit.
        check(f, R.string.title_limit_exceeded);
        set(f, R.id.ad_title, "خزانة");
        check(f, R.string.enter_ad_details);
        set(f, R.id.ad_details, "خشب");
        check(f, R.string.ad_address_placeholder);
        set(f, R.id.ad_address, "حلب");
        set(f, R.id.ad_phones, "12345");
        // A five-digit phone fails the format check; clearing the field lets the form move on to
        // the picture check.
        check(f, R.string.phone_format);
        set(f, R.id.ad_phones, "");
        check(f, R.string.u_need_atleast_one_pic);
        click(f, R.id.go_pick_images);
        ArrayList<String> twenty = new ArrayList<>();
        // Twenty selected paths reach the limit, so the next picker tap shows the limit toast.
        for (int i = 0; i < 20; i++) twenty.add("/sdcard/DCIM/" + i + ".jpg");
        shadowOf(f).receiveResult(next(ImagesSelectorActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selector_results", twenty));
        click(f, R.id.go_pick_images);
        assertEquals(f.getString(R.string.selector_reach_max_image_hint), toast());
        // No check above let the ad through, so nothing was queued.
        assertNull(SharedPrefManager.getInstance(f).readDelayedPost());
    }

    /** The queued ad's review: none queued, an empty title, send, cancel. */
    @Test
    public void queuedAdReview() throws Exception {
        User u = login("955110023");
        cache("cities");
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        // With nothing queued the review screen toasts and finishes at once.
        DelayedPostReview none = open(DelayedPostReview.class, null);
        assertEquals(none.getString(R.string.no_ads_yet), toast());
        assertTrue(none.isFinishing());
        DelayedPost q = new DelayedPost("دراجة هوائية", "جديدة", "100", "2", "حلب", "0", "", "-1", "-1",
                new String[]{jpeg()}, new ArrayList<>(), "1");
        // Queues an ad with one picture so the review screen has something to show.
        prefs.saveDelayedPostPost(q);
        DelayedPostReview r = open(DelayedPostReview.class, null);
        assertEquals("دراجة هوائية", text(r, R.id.ad_title));
        // The city spinner opens on position 1 for the queued ad.
        assertEquals(1, ((Spinner) r.findViewById(R.id.SpinnerTestOneActivity_spinner)).getSelectedItemPosition());
        set(r, R.id.ad_title, "");
        // An emptied title is refused here just as on the posting form.
        check(r, R.string.enter_ad_title);
        set(r, R.id.ad_title, "دراجة جبلية");
        set(r, R.id.ad_address, "جبلة");
        ((Spinner) r.findViewById(R.id.SpinnerTestOneActivity_spinner)).setSelection(3);
        click(r, R.id.post_ad);
        DelayedPost edited = prefs.readDelayedPost();
        // Spinner position 3 is saved as the id of element 3 of getCitiesV2, so spinner positions
        // follow that list's order.
        assertEquals(Arrays.asList("دراجة جبلية", "جبلة", prefs.getCitiesV2().get(3).getId()),
                Arrays.asList(edited.getTitle(), edited.getAddress(), edited.getCity()));
        // Sending from the review screen starts the home screen, which uploads the edited ad and
        // clears the queue.
        go(SimpleMainActivity.class);
        waitFor(() -> ad(u, "دراجة جبلية") != null && prefs.readDelayedPost() == null);
        // The original ad is queued again to test cancelling.
        prefs.saveDelayedPostPost(q);
        DelayedPostReview c = open(DelayedPostReview.class, null);
        click(c, R.id.delayed_post_delete);
        assertEquals(c.getString(R.string.posting_is_cancelled), toast());
        // Cancelling toasts, starts the timeline and removes the queued ad.
        next(TimeLineActivity.class);
        assertNull(prefs.readDelayedPost());
    }

    /** The alternate picker: refused permission; a gallery pick; a camera shot cropped (uCrop stand-in). */
    @Test
    public void multiPhotoPicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MultiPhotoSelectActivity refused = open(MultiPhotoSelectActivity.class, null);
        // Request code 1 with read permission denied must toast and finish the picker.
        refused.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.u_cant_continue_witout_perm), toast());
        assertTrue(refused.isFinishing());
        shadowOf(app).grantPermissions(STORAGE);
        // Set before the provider is registered, since every query and file open in Media reads
        // this field.
        Media.pic = new File(jpeg());
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // The market id given here must come out in the Intent to the form.
        MultiPhotoSelectActivity m = open(MultiPhotoSelectActivity.class, new Intent().putExtra("market_id", 1));
        click(m, R.id.button1);
        // Continuing with nothing selected is refused.
        assertEquals(app.getString(R.string.u_need_atleast_one_pic), toast());
        // Selects the first gallery row, which Media backs with the one picture.
        item(m.findViewById(R.id.recyclerview3), 0).performClick();
        click(m, R.id.button1);
        // The form receives exactly the selected path in its pics extra.
        assertEquals(Arrays.asList(Media.pic.getPath()), Arrays.asList(next(AdPreviewActivity.class).getStringArrayExtra("pics")));
        click(m, R.id.button2);
        // A successful camera result with an empty Intent makes the picker start the cropper.
        shadowOf(m).receiveResult(next(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())), Activity.RESULT_OK, new Intent());
        Intent crop = next(UCropActivity.class);
        // The cropper runs with the picker's own Intent, and its result code and Intent are handed
        // back to the picker.
        UCropActivity cropper = open(UCropActivity.class, crop);
        shadowOf(m).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Intent preview = next(AdPreviewActivity.class);
        File cropped = new File(preview.getStringArrayExtra("pics")[0]);
        // Media.openFile serves the same picture for every URI, so the file passed on has that
        // picture's length.
        assertEquals(Media.pic.length(), cropped.length());
        assertEquals(1, preview.getIntExtra("market_id", -1));
        // the form shows and queues the picture it was handed
        cache("cities");
        // The form opened with the preview Intent shows the one handed picture and queues it
        // unchanged.
        AdPreviewActivity form = open(AdPreviewActivity.class, preview);
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.recyclerview3)).getAdapter().getItemCount());
        fill(form, "كاميرا رقمية", null);
        click(form, R.id.post_ad);
        assertEquals(Arrays.asList(preview.getStringArrayExtra("pics")),
                Arrays.asList(SharedPrefManager.getInstance(app).readDelayedPost().getPics()));
    }

    /** No ads yet; then the list, opening an ad, its statistics and its editor; the list screen's twin. */
    @Test
    public void myAds() throws Exception {
        User u = login("955110024");
        MyAds empty = open(MyAds.class, null);
        // Before any ad exists, the empty-list text shows the not-posted-yet message.
        waitFor(() -> text(empty, R.id.not_found_text).equals(empty.getString(R.string.u_havnt_posted_yet)));
        String id = postAd(u, "غسالة أوتوماتيك", jpeg());
        MyAds my = open(MyAds.class, null);
        View row = row(my.mainRecylceView, "غسالة أوتوماتيك");
        row.findViewById(R.id.view_this_ad).performClick();
        // Viewing an ad goes through a loading screen that starts the ad screen with the post as a
        // serializable extra.
        open(GlobalLoading.class, next(GlobalLoading.class));
        assertNotNull(next(PostActivity.class).getSerializableExtra("post"));
        row.findViewById(R.id.go_stat).performClick();
        // The statistics button passes the server id of the ad.
        assertEquals(id, next(AdStaticsActivity.class).getStringExtra("id"));
        row.findViewById(R.id.edit_this_ad).performClick();
        // Editing finishes My ads and reaches the editor through a loading screen.
        assertTrue(my.isFinishing());
        open(GlobalLoading.class, next(GlobalLoading.class));
        go(AdEditActivity.class);
        // The other list screen shows the same ad.
        row(open(PostsListActivity.class, null).findViewById(R.id.recycler_view), "غسالة أوتوماتيك");

        // a row recycled from an ad without a price shows the next ad's price
        GlobalLoading.postDelayedPost(new DelayedPost("مكواة", "جديدة", "", "1", "المزة", "0", "", "-1", "-1",
                new String[]{jpeg()}, new ArrayList<>(), "1"), false);
        waitFor(() -> ad(u, "مكواة") != null);
        MyAds two = open(MyAds.class, null);
        // Waits until both ads are loaded before binding rows by hand.
        waitFor(() -> two.items.size() == 2);
        RecyclerView.Adapter a = two.mainRecylceView.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(two.mainRecylceView, 0);
        // free is the index of the blank-price ad: if item 0 is blank it is 0, otherwise 1.
        int free = ((AdPreview) two.items.get(0)).getPrice().trim().isEmpty() ? 0 : 1;
        // Binding the blank-price ad and then the priced ad into one holder must leave the price
        // visible.
        a.bindViewHolder(h, free);
        a.bindViewHolder(h, 1 - free);
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.ad_price).getVisibility());
    }

    /** Edit fields (empty, too long, busy), plan, an attribute (out of range), republish, delete; then gone; offline. */
    @Test
    public void editMyAd() throws Exception {
        User u = login("955110025");
        String id = postAd(u, "ثلاجة كبيرة", jpeg());
        // edit() opens the loading screen with w=4 and the ad id, then the editor it starts.
        AdEditActivity e = edit(id);
        set(e, R.id.ad_title, "");
        click(e, R.id.save_title);
        assertEquals("أدخل اسم الاعلان من فضلك..", toast());
        set(e, R.id.ad_title, "واحد اثنان ثلاثة أربعة خمسة ستة سبعة");
        click(e, R.id.save_title);
        assertEquals(e.getString(R.string.title_limit_exceeded), toast());
        set(e, R.id.ad_title, "ثلاجة نظيفة");
        set(e, R.id.ad_price, "750");
        // The title save is still running when price is tapped, so the price save is refused with
        // please-wait.
        click(e, R.id.save_title);
        click(e, R.id.save_price);
        assertEquals(e.getString(R.string.please_wait), toast());
        // saved waits for the title request to end and the new title to reach the server; only
        // then is price saved again.
        saved(e, () -> ad(u, "ثلاجة نظيفة") != null);
        click(e, R.id.save_price);
        saved(e, () -> ad(u, "ثلاجة نظيفة").get("price").getAsString().equals("750"));
        ((Spinner) e.findViewById(R.id.ad_selected_plan)).setSelection(1);
        click(e, R.id.save_plan);
        saved(e, () -> ad(u, "ثلاجة نظيفة").get("plan_id").getAsString().equals("1"));
        RecyclerView atts = e.findViewById(R.id.recyclerview3_details);
        View year = row(atts, "سنة الصنع");
        ((EditText) year.findViewById(R.id.prop_val_text)).setText("3000");
        year.findViewById(R.id.save_attribute).performClick();
        // 3000 is above the year's maximum, so the toast names 2025.
        assertEquals("سنة الصنع " + e.getString(R.string.should_not_be_more_than) + " 2025", toast());
        View color = row(atts, "اللون");
        ((EditText) color.findViewById(R.id.prop_val_text)).setText("أحمر");
        color.findViewById(R.id.save_attribute).performClick();
        saved(e, () -> ad(u, "ثلاجة نظيفة").getAsJsonArray("atts").toString().contains("أحمر"));
        click(e, R.id.republish_ad);
        // The republish result shows as a toast, and the test polls for it once the request has
        // ended.
        saved(e, () -> "تم إعادة نشر الإعلان".equals(toast()));
        click(e, R.id.delete_ad);
        // Deleting asks first; the confirmation finishes the editor and returns to My ads.
        confirm();
        next(MyAds.class);
        assertNull(ad(u, "ثلاجة نظيفة"));
        // Loading a deleted id with w=4 finishes the loading screen with the not-found message.
        GlobalLoading gone = open(GlobalLoading.class, new Intent().putExtra("w", 4).putExtra("id", Integer.parseInt(id)));
        waitFor(gone::isFinishing);
        assertEquals("الاعلان المختار لم يعد موجودا حالياً", toast());
        // With no active network the loading screen finishes at once and shows the no-internet
        // message.
        shadowOf((ConnectivityManager) e.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(open(GlobalLoading.class, new Intent().putExtra("w", 4).putExtra("id", 1)).isFinishing());
        assertEquals(e.getString(R.string.no_internet), toast());
    }

    /** Editing pictures: the cover cannot be deleted; feature another, delete the old cover, add one (w=5 → w=4). */
    @Test
    public void editMyAdPictures() throws Exception {
        User u = login("955110026");
        String id = postAd(u, "كنبة زاوية", jpeg(), jpeg());
        AdEditActivity e = edit(id);
        RecyclerView pics = e.findViewById(R.id.recyclerview3);
        // Position 0 is the cover, so deleting it is refused.
        item(pics, 0).findViewById(R.id.delete_image).performClick();
        assertEquals(e.getString(R.string.u_cant_delete_cover_pic), toast());
        // Featuring the second picture makes the server mark it featured.
        item(pics, 1).findViewById(R.id.feature_image).performClick();
        saved(e, () -> ad(u, "كنبة زاوية").getAsJsonArray("pics").get(1).toString().contains("\"featured\":\"1\""));
        // Once another picture is featured the first can be deleted, after a confirmation, leaving
        // one.
        item(pics, 0).findViewById(R.id.delete_image).performClick();
        confirm();
        saved(e, () -> ad(u, "كنبة زاوية").getAsJsonArray("pics").size() == 1);
        click(e, R.id.upload_moe_pics);
        Intent sel = next(ImagesSelectorActivity.class);
        // The selector's maximum is the 20-picture limit minus the one picture left, so 19.
        assertEquals(19, sel.getIntExtra("selector_max_image_number", 0));
        shadowOf(e).receiveResult(sel, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results",
                new ArrayList<>(Arrays.asList(jpeg()))));
        // Adding pictures finishes the editor and starts a loading screen that uploads them.
        assertTrue(e.isFinishing());
        open(GlobalLoading.class, next(GlobalLoading.class));
        waitFor(() -> ad(u, "كنبة زاوية").getAsJsonArray("pics").size() == 2);
        // After the upload a loading screen for this ad id is started again.
        assertEquals(id, "" + next(GlobalLoading.class).getIntExtra("id", -1));
    }

    /** Each attribute row shows its own control, whatever row it was recycled from. */
    @Test
    public void editorAttributeRowsRecycled() throws Exception {
        User u = login("955110029");
        AdEditActivity e = edit(postAd(u, "مروحة سقف", jpeg()));
        RecyclerView atts = e.findViewById(R.id.recyclerview3_details);
        // Waits until the attribute list has loaded before the adapter is used directly.
        row(atts, "اللون");
        RecyclerView.Adapter a = atts.getAdapter();
        // One holder is reused for every bind below, as a recycled row would be.
        RecyclerView.ViewHolder h = a.createViewHolder(atts, 0);
        int brand = position(atts, "الماركة"), year = position(atts, "سنة الصنع"), color = position(atts, "اللون");
        EditText value = h.itemView.findViewById(R.id.prop_val_text);
        // Each pair binds one row and then another; only the brand row shows a spinner, and the
        // other rows show the text field.
        for (int[] pair : new int[][]{{brand, color}, {year, color}, {color, brand}}) {
            a.bindViewHolder(h, pair[0]);
            a.bindViewHolder(h, pair[1]);
            boolean options = pair[1] == brand;
            assertEquals(options ? View.VISIBLE : View.GONE, h.itemView.findViewById(R.id.prop_val_spinner).getVisibility());
            assertEquals(options ? View.GONE : View.VISIBLE, value.getVisibility());
        }
        // Binding the year row and then the colour row must leave plain text input, not the year
        // row's input type.
        a.bindViewHolder(h, year);
        a.bindViewHolder(h, color);
        assertEquals(InputType.TYPE_CLASS_TEXT, value.getInputType());
    }

    /** The adapter position of the attribute of that name. */
    private static int position(RecyclerView rv, String name) {
        // Binds each position into a new holder and compares its prop_name text, so it does not
        // depend on which rows are attached.
        RecyclerView.Adapter a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
            a.bindViewHolder(h, i);
            if (((TextView) h.itemView.findViewById(R.id.prop_name)).getText().toString().equals(name)) return i;
        }
        // A missing attribute fails the test with its name as the message.
        throw new AssertionError(name);
    }

    /** On error statuses: the editor's calls, the loading screens, the lists and the market lookup show failed
     *  calls and stay usable; an upload answered so keeps the queued ad. */
    @Test
    public void sellingOnServerErrors() throws Exception {
        User u = login("955110030");
        cache("cities");
        String id = postAd(u, "طاولة سفرة", jpeg(), jpeg());
        AdEditActivity e = edit(id);
        RecyclerView pics = e.findViewById(R.id.recyclerview3);
        View color = row(e.findViewById(R.id.recyclerview3_details), "اللون");
        // ads/edit is set to answer 500 for the editor actions below; each must show an error.
        server.fail("ads/edit", 500);
        errorShown(() -> click(e, R.id.save_title));
        errorShown(() -> click(e, R.id.republish_ad));
        errorShown(() -> color.findViewById(R.id.save_attribute).performClick());
        errorShown(() -> item(pics, 1).findViewById(R.id.feature_image).performClick());
        errorShown(() -> {
            item(pics, 1).findViewById(R.id.delete_image).performClick();
            confirm();
        });
        errorShown(() -> {
            click(e, R.id.delete_ad);
            confirm();
        });
        // After the failures the editor is not left updating, has not finished, and can still
        // delete.
        assertFalse(e.isUpdating);
        assertFalse(e.isFinishing());
        assertTrue(e.findViewById(R.id.delete_ad).isEnabled());
        click(e, R.id.upload_moe_pics);
        shadowOf(e).receiveResult(next(ImagesSelectorActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selector_results", new ArrayList<>(Arrays.asList(jpeg()))));
        Intent append = next(GlobalLoading.class);
        // Holds the activity opened in the lambda so the test can read it afterwards.
        GlobalLoading[] appending = new GlobalLoading[1];
        errorShown(() -> appending[0] = open(GlobalLoading.class, append));
        // The loading screen that appends the new picture finishes after showing the failure.
        assertTrue(appending[0].isFinishing());

        // Each entry is an endpoint, a w value and an id: the ad load (w=4) and the category load
        // (w=1, id 2) must show the retry button.
        for (String[] c : new String[][]{{"ads/fetch", "4", id}, {"categories/fetch", "1", "2"}}) {
            server.fail(c[0], 500);
            GlobalLoading g = open(GlobalLoading.class, new Intent().putExtra("w", Integer.parseInt(c[1])).putExtra("id", Integer.parseInt(c[2])));
            waitFor(() -> g.findViewById(R.id.go_try_again).getVisibility() == View.VISIBLE);
        }
        server.fail("ads/fetchAll", 500);
        // The list screen shows the failed ad fetch.
        errorShown(() -> open(PostsListActivity.class, null));
        server.fail("ads/fetchAll", 500);
        MyAds my = open(MyAds.class, null);
        // My ads must also stop loading after its failed fetch.
        waitFor(() -> server.failed() == 11 && !my.loadingFlag);
        server.fail("markets/fetch", 500);
        // The form's market lookup for market 1 is set to fail.
        open(AdPreviewActivity.class, new Intent().putExtra("market_id", 1));
        waitFor(() -> server.failed() == 11);

        server.fail("ads/create", 500);
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveDelayedPostPost(new DelayedPost("خزانة", "جديدة", "100", "1", "المزة", "0", "", "-1", "-1",
                new String[]{jpeg()}, new ArrayList<>(), "1"));
        // Uploads a queued ad while ads/create fails.
        GlobalLoading.postDelayedPost(prefs.readDelayedPost(), false);
        waitFor(() -> server.failed() > 0);
        // After the failed upload and settle(), the queued ad is still there to retry.
        settle();
        assertNotNull(prefs.readDelayedPost());
    }

    /** The statistics screen draws the server's daily counts and the views by city. */
    @Test
    public void adStatistics() throws Exception {
        User u = login("955110027");
        String id = postAd(u, "مكتب خشبي", jpeg());
        // w=3 opens the ad screen, which gives the one view counted for today.
        open(GlobalLoading.class, new Intent().putExtra("w", 3).putExtra("id", Integer.parseInt(id)));
        next(PostActivity.class);
        AdStaticsActivity s = open(AdStaticsActivity.class, new Intent().putExtra("id", id));
        waitFor(() -> s.findViewById(R.id.body).getVisibility() == View.VISIBLE);
        List<String> drawn = new ArrayList<>();
        ((LineChart) s.findViewById(R.id.chart)).draw(new Canvas() {
            @Override
            public void drawText(String t, float x, float y, Paint p) {
                drawn.add(t);
            }
        });
        assertEquals(Arrays.asList("0", "0", "0", "0", "0", "0", "1", "مشاهدات الاعلان خلال الاسبوع الماضي"), drawn);
        View city = row(s.findViewById(R.id.stats_list), "غير محدد");
        // All views come from the one unnamed city, so it shows 100.00%, formatted with the
        // default locale as the screen's text is.
        assertEquals(String.format("%.2f", 100.0) + "%", ((TextView) city.findViewById(R.id.prop_val)).getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    /** The device's picture store: every row and file is the one picture. */
    public static class Media extends ContentProvider {
        static File pic;

        public boolean onCreate() {
            return true;
        }

        /**
         * Returns one row for every query: the DATA column holds the picture's path and every
         * other column holds 1.
         */
        public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) row[i] = cols[i].equals(MediaStore.Images.Media.DATA) ? pic.getPath() : 1;
            c.addRow(row);
            return c;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Each insert, such as the camera's output entry, gets id 1 appended to the given URI.
            return ContentUris.withAppendedId(uri, 1);
        }

        public int update(Uri uri, ContentValues values, String sel, String[] args) {
            return 1;
        }

        public int delete(Uri uri, String sel, String[] args) {
            return 0;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the one picture whatever the URI, in the requested mode, so a written shot
            // lands on that same file.
            return ParcelFileDescriptor.open(pic, ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * Sets the component on a given Intent; null lets Robolectric build a default one. setup()
     * takes the activity through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i == null ? null : i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /**
     * Opens the next started screen of this class with the Intent that started it.
     */
    private static <T extends Activity> T go(Class<T> c) {
        return open(c, next(c));
    }

    /** The next screen started of this class (others started meanwhile are passed over). */
    private static Intent next(Class<?> c) {
        return next(i -> i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()));
    }

    /**
     * Polls the started-activity queue; every Intent that fails the test is consumed and lost.
     */
    private static Intent next(Predicate<Intent> p) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (p.test(i)) return (found[0] = i) != null;
            return false;
        });
        return found[0];
    }

    /**
     * w=4 loads the ad by id, and the loading screen then starts the editor.
     */
    private static AdEditActivity edit(String id) {
        open(GlobalLoading.class, new Intent().putExtra("w", 4).putExtra("id", Integer.parseInt(id)));
        return go(AdEditActivity.class);
    }

    /** Waits for the editor's request to end and the server to hold the change. */
    private static void saved(AdEditActivity e, BooleanSupplier cond) {
        // The condition alone could read a server state left by an earlier request, so the editor
        // must also be idle.
        waitFor(() -> !e.isUpdating && cond.getAsBoolean());
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void set(Activity a, int id, String v) {
        ((EditText) a.findViewById(id)).setText(v);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Reads the latest toast, so a check right after a tap sees that tap's message only if the
        // tap showed one.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps post and expects the check's message. */
    private static void check(Activity a, int message) {
        click(a, R.id.post_ad);
        assertEquals(a.getString(message), toast());
    }

    private static void answer(NextAttribute a, String v) {
        set(a, R.id.att_text, v);
        click(a, R.id.att_go_next);
    }

    private static void fill(AdPreviewActivity f, String title, String phone) {
        set(f, R.id.ad_title, title);
        set(f, R.id.ad_details, "بحالة ممتازة");
        set(f, R.id.ad_address, "المزة");
        set(f, R.id.ad_price, "5000");
        // A null phone leaves the field as the form filled it, for example from a market.
        if (phone != null) set(f, R.id.ad_phones, phone);
    }

    /** Picks one new picture through the picture selector; returns its path. */
    private static String pick(AdPreviewActivity f) throws IOException {
        // Each call makes a new file, so the returned path names this pick only.
        String pic = jpeg();
        click(f, R.id.go_pick_images);
        shadowOf(f).receiveResult(next(ImagesSelectorActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selector_results", new ArrayList<>(Arrays.asList(pic))));
        return pic;
    }

    /** A small real JPEG, as a camera leaves on the device. */
    private static String jpeg() throws IOException {
        File f = File.createTempFile("pic", ".jpg");
        // A 64 by 48 RGB image, all black, written as JPEG to a temporary file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getPath();
    }

    private static void tap(Activity a, String text) {
        // Clicks the row's clickable view, not the row itself.
        row(a.findViewById(R.id.recycler_view), text).findViewById(R.id.row_id).performClick();
    }

    /** The list row showing this text, once the list shows it. */
    private static View row(RecyclerView rv, String text) {
        View[] row = new View[1];
        waitFor(() -> {
            // Checks only attached children, so the text must be on screen; row[0] keeps the
            // matching child once found.
            for (int i = 0; i < rv.getChildCount(); i++) if (has(row[0] = rv.getChildAt(i), text)) return true;
            return false;
        });
        return row[0];
    }

    private static View item(RecyclerView rv, int pos) {
        // Waits until the adapter position is bound to a view holder.
        waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static boolean has(View v, String text) {
        // Exact match on a TextView's text, searching child views depth first.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Caches what the home screen caches on launch. */
    private static void cache(String... keys) throws Exception {
        // Stores each key's res_body from the init endpoint under that key, as raw JSON text.
        for (String k : keys)
            SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).saveData(JsonParser.parseString(
                    get("api/public/api/v3/app/init?query=" + k)).getAsJsonObject().get("res_body").toString(), k);
    }

    /** Queues an ad and lets the app upload it in the background, as after posting; returns its server id. */
    private static String postAd(User u, String title, String... pics) {
        ArrayList<AdAttributeNoTransit> atts = new ArrayList<>();
        // One colour attribute with id 3 and one value, so server-side edits have an attribute to
        // change.
        atts.add(new AdAttributeNoTransit("3", "اللون", "أبيض"));
        // false is passed to the same upload call the app makes; the test then waits for the
        // server to have the ad.
        GlobalLoading.postDelayedPost(new DelayedPost(title, "بحالة جيدة", "1000", "1", "المزة", "0", "", "-1", "-1",
                pics, atts, "1"), false);
        waitFor(() -> ad(u, title) != null);
        return ad(u, title).get("id").getAsString();
    }

    private static JsonObject ad(User u, String title) {
        // Scans the whole table and returns the first row for this user and title, or null when
        // there is none.
        for (JsonObject a : server.table("ads"))
            if (a.get("user_id").getAsString().equals(u.getUser_id()) && a.get("title").getAsString().equals(title)) return a;
        return null;
    }
}
