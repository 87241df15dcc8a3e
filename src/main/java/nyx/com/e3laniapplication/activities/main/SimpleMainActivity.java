/*
 * Runs the app's home screen: a banner slider, a horizontal category strip and one scrolling list
 * that shows ads, markets or companies depending on the navigation button pressed. go_up switches
 * the list kind by resetting the shared paging state (items, loaded_items, adapter, fetching) and
 * calling fetchData, which posts to the server and appends each reply page. The scroll listener
 * calls fetchData again near the bottom for the next page. animateReplaceSkeleton and showSkeleton
 * show a shimmering placeholder while a first page loads and fade the list back in afterwards.
 * onCreate also routes notification extras, applies the locale, caches init data and re-posts any
 * stored delayed post, and onResume refreshes the unread-notification badge.
 */
package nyx.com.e3laniapplication.activities.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.request.RequestOptions;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.gson.Gson;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterCatsV2;
import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForAdsV2;
import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForCompanies;
import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForMarketsV2;
import nyx.com.e3laniapplication.Customes.Utils;
import nyx.com.e3laniapplication.Models.Banner;
import nyx.com.e3laniapplication.Models.Category;
import nyx.com.e3laniapplication.Models.CompanyLogo;
import nyx.com.e3laniapplication.Models.DelayedPost;
import nyx.com.e3laniapplication.Models.Market;
import nyx.com.e3laniapplication.Models.MarketPreview;
import nyx.com.e3laniapplication.Models.RetrofitModels.AdPic;
import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.Models.RetrofitModels.PublicMarket;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.accounts.LoginActivity;
import nyx.com.e3laniapplication.activities.accounts.ProfileActivity;
import nyx.com.e3laniapplication.activities.chats.AdminChatActivity;
import nyx.com.e3laniapplication.activities.chats.SingleChatActivity;
import nyx.com.e3laniapplication.activities.details.CompanyActivity;
import nyx.com.e3laniapplication.activities.details.ZoomableImageFullScreen;
import nyx.com.e3laniapplication.activities.edits.EditProfile;
import nyx.com.e3laniapplication.activities.edits.SimpleSearchActivity;
import nyx.com.e3laniapplication.activities.edits.SimpleSettingsActivity;
import nyx.com.e3laniapplication.activities.external.WebViewActivity;
import nyx.com.e3laniapplication.activities.infinites.BannersActivity;
import nyx.com.e3laniapplication.activities.infinites.LatestAds;
import nyx.com.e3laniapplication.activities.infinites.MyAds;
import nyx.com.e3laniapplication.activities.infinites.MyNotifications;
import nyx.com.e3laniapplication.activities.infinites.SelectCatActivity;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;
import nyx.com.e3laniapplication.activities.loadings.StartingPrivacyActivity;
import nyx.com.e3laniapplication.helper.FirebaseIndexes;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.BackgroundServices;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;
import nyx.com.e3laniapplication.helper.v2.PostAction;
import nyx.com.e3laniapplication.api.APIUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleMainActivity extends AppCompatActivity {

    /**
     * Container that showSkeleton fills with inflated placeholder rows; animateReplaceSkeleton
     * animates its alpha in and out.
     */
    public LinearLayout skeletonLayout;
    public ShimmerLayout shimmer;
    public LayoutInflater inflater;
    /**
     * The same list instance is handed to every category adapter, so it is cleared and refilled in
     * place; onCreate seeds it with ten placeholders before handleCats runs.
     */
    final ArrayList<Category> categories = new ArrayList<>();
    /**
     * Shuffled copy of marketPreviewsOrigin. This exact LinkedList is passed to each ads adapter,
     * so fillMarketPreviews must refill it in place rather than assign a new list, or the adapters
     * would keep showing the old one.
     */
    final LinkedList<MarketPreview> marketPreviews = new LinkedList<>();
    /**
     * Unshuffled previews built from the top_5_markets reply; entries are only ever appended here.
     */
    final ArrayList<MarketPreview> marketPreviewsOrigin = new ArrayList<>();
    /**
     * Set by go_up for each list kind: 10 for ads and companies, 30 for markets.
     */
    int increament = 10;
    RecyclerView list;

    /**
     * Two parallel rows of seven nav buttons filled in onCreate with matching slots (0 home, 3
     * markets, 4 companies, 5 profile), so highlight(pos) marks the same slot in both rows.
     */
    ImageButton[] navs = new ImageButton[7];
    ImageButton[] navs2 = new ImageButton[7];
    RecyclerView.Adapter adapter;
    /**
     * Offset sent to the server as "start". It grows by each reply's array length and is reset to
     * 0 only by go_up, so it counts rows fetched, not rows held: the ads list can be cleared while
     * this keeps growing.
     */
    int loaded_items;
    /**
     * Holds AdPreview, Market or CompanyLogo objects depending on dataType. go_up replaces it with
     * a new list instead of clearing it, and fetchData compares references against this field to
     * discard replies meant for an older list.
     */
    ArrayList items = new ArrayList();
    /**
     * Mirrors the visibility of outer_nav so the scroll listener only calls setVisibility when the
     * scroll crosses the threshold.
     */
    boolean is_header_shown = false;
    /**
     * True while a fetchData request is in flight; fetchData returns early while it is set, and
     * the navigation click handlers ignore clicks.
     */
    boolean fetching = false;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set leaves
     * the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    int dataType = 0; // 0 -> ads , 1 -> markets , 2 -> companies
    boolean first_time = true;
    LinearLayoutManager manager;
    /**
     * Horizontal category strip. It stays null until handleCats runs, which is why go_up checks
     * it: onCreate calls go_up(0) before handleCats.
     */
    RecyclerView recyclerView;

    /**
     * Shows categories from the cache first, then from the server. When the "cat" preference reads
     * empty, it rebuilds categories from getCatsV2, keeping only main categories. It then always
     * requests the cats init query, stores res_body under "cats" and rebuilds the same way. A new
     * adapter is set each time instead of notifying the existing one.
     */
    void handleCats() {
        recyclerView = findViewById(R.id.recyclerview1);
        recyclerView.setLayoutManager(new LinearLayoutManager(SimpleMainActivity.this, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new RecyclerViewAdapterCatsV2(categories, SimpleMainActivity.this));
        if (SharedPrefManager.getInstance(SimpleMainActivity.this).readData("cat").equals("")) {
            ArrayList<Category> original_categories = SharedPrefManager.getInstance(SimpleMainActivity.this).getCatsV2();
            categories.clear();

            for (int i = 0; i < original_categories.size(); i++) {
                Category cur = original_categories.get(i);
                if (cur.isMainCat()) {
                    categories.add(cur);
                }
            }
            recyclerView.setAdapter(new RecyclerViewAdapterCatsV2(categories, SimpleMainActivity.this));
        }

        // res_body is saved before getCatsV2 is read, so the rebuilt strip comes from the fresh
        // reply. A reply without res_body throws JSONException out of whenFinished before
        // categories is cleared, so the strip keeps what it had.
        BackgroundServices.getInstance(SimpleMainActivity.this).CallGet(APIUrl.SERVER + "api/public/api/v3/app/init?query=cats", new PostAction() {
            @Override
            public void whenFinished(String response) throws JSONException {
                JSONObject obj = new JSONObject(response);
                SharedPrefManager.getInstance(SimpleMainActivity.this).saveData(obj.getString("res_body"), "cats");

                ArrayList<Category> original_categories = SharedPrefManager.getInstance(SimpleMainActivity.this).getCatsV2();
                categories.clear();

                for (int i = 0; i < original_categories.size(); i++) {
                    Category cur = original_categories.get(i);
                    if (cur.isMainCat()) {
                        categories.add(cur);
                    }
                }
                recyclerView.setAdapter(new RecyclerViewAdapterCatsV2(categories, SimpleMainActivity.this));
            }
        });

    }

    /**
     * Selling requires a signed-in user; anyone else gets a toast and the login screen instead of
     * the category picker.
     */
    void openCatSelector() {
        if (SharedPrefManager.getInstance(SimpleMainActivity.this).IsUserLoggedIn()) {
            startActivity(new Intent(SimpleMainActivity.this, SelectCatActivity.class));
        } else {
            Toast.makeText(SimpleMainActivity.this, getString(R.string.please_login_to_continue), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(SimpleMainActivity.this, LoginActivity.class));
        }

    }

    /**
     * parent_pos indexes items and is cast to AdPreview, so this only works while the ads list is
     * shown. It collects every picture's media URL in order and opens the full-screen viewer at
     * image_index with the ad's title. Example: an ad with three pictures and image_index 1 opens
     * on the second URL.
     */
    void showImageDetailsDialog(int parent_pos, int image_index) {
        ArrayList<AdPic> pics = ((AdPreview) items.get(parent_pos)).full.getPics();
        String tmp[] = new String[pics.size()];
        for (int i = 0; i < pics.size(); i++)
            tmp[i] = pics.get(i).getMedia_url();
        Intent intent = new Intent(this, ZoomableImageFullScreen.class);
        intent.putExtra("pics", tmp);
        intent.putExtra("index", image_index);
        intent.putExtra("title", ((AdPreview) items.get(parent_pos)).getTitle());

        startActivity(intent);
    }

    /**
     * Switches the main list to kind to (0 ads, 1 markets, 2 companies) and starts its first page.
     * It reshuffles market previews, scrolls to the top, zeroes the offset and gives the list a
     * fresh items list and adapter. Each branch then calls fetchData(0), which shows the skeleton
     * because loaded_items is 0.
     */
    void go_up(int to) {
        dataType = to;


        fillMarketPreviews();
        ((NestedScrollView) findViewById(R.id.scroller)).smoothScrollTo(0, 0);
        list = findViewById(R.id.myRecyclerView);
        loaded_items = 0;
        items = new ArrayList();
        // A fetch still running is for the old list; its reply is dropped and the new list fetched.
        fetching = false;

        // The category strip is only visible alongside the ads list.
        if (dataType == 0) {
            if (recyclerView != null)
                recyclerView.setVisibility(View.VISIBLE);
            increament = 10;
            // The anonymous subclass routes picture taps back to showImageDetailsDialog with the
            // ad's position in items.
            adapter = new RecyclerViewAdapterForAdsV2(items, SimpleMainActivity.this, marketPreviews) {
                @Override
                public void imageClicked(int parent_pos, int image_index) {
                    showImageDetailsDialog(parent_pos, image_index);
                }
            };
            manager = new LinearLayoutManager(SimpleMainActivity.this);
            list.setLayoutManager(manager);
            list.setAdapter(adapter);
            fetchData(0);
        } else {
            if (recyclerView != null)
                recyclerView.setVisibility(View.GONE);
        }

        // Markets use a plain vertical list; companies below use a two-column grid.
        if (dataType == 1) {
            increament = 30;
            adapter = new RecyclerViewAdapterForMarketsV2(items, SimpleMainActivity.this);
            list.setLayoutManager(new LinearLayoutManager(SimpleMainActivity.this));
            list.setAdapter(adapter);
            fetchData(0);

        }

        if (dataType == 2) {
            increament = 10;
            adapter = new RecyclerViewAdapterForCompanies(items, SimpleMainActivity.this, true);

            list.setLayoutManager(new GridLayoutManager(SimpleMainActivity.this, 2));
            list.setAdapter(adapter);
            fetchData(0);

        }


    }

    /**
     * navs.length is 7, so each reset loop runs for indices 0 to 5 and tints those buttons with
     * the primary colour. The button at pos in each row is then tinted orange. The reset is needed
     * because an earlier highlight stays on the drawable until it is tinted again.
     */
    void highlight(int pos) {
        for (int i = 0; i < (navs.length) - 1; i++) {
            Drawable wrappedDrawable = DrawableCompat.wrap(navs[i].getDrawable());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(SimpleMainActivity.this, R.color.colorPrimary));

        }
        Drawable wrappedDrawable = DrawableCompat.wrap(navs[pos].getDrawable());
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(SimpleMainActivity.this, R.color.colorOrange));


        for (int i = 0; i < (navs2.length) - 1; i++) {
            Drawable wrappedDrawable2 = DrawableCompat.wrap(navs2[i].getDrawable());

            DrawableCompat.setTint(wrappedDrawable2, ContextCompat.getColor(SimpleMainActivity.this, R.color.colorPrimary));

        }
        Drawable wrappedDrawable2 = DrawableCompat.wrap(navs2[pos].getDrawable());
        DrawableCompat.setTint(wrappedDrawable2, ContextCompat.getColor(SimpleMainActivity.this, R.color.colorOrange));


    }

    /**
     * Order matters here. Notification extras are handled first. The Arabic locale is applied
     * before super.onCreate and setContentView so that layouts and strings load with it. The
     * delayed-post check comes last, so a POST_DELIVERED notification has already deleted the
     * stored post before it is read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handleFirebaseIfAny();
        // An empty "firsttime" value opens the privacy screen on top of this one.
        if (SharedPrefManager.getInstance(getApplicationContext()).readData("firsttime").equals(""))
            startActivity(new Intent(getApplicationContext(), StartingPrivacyActivity.class));


        final Locale locale = new Locale("ar");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());


        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_simple_main);
        // Signed-in users with no stored initial city are sent to profile editing.
        if (SharedPrefManager.getInstance(SimpleMainActivity.this).IsUserLoggedIn())
            if (SharedPrefManager.getInstance(SimpleMainActivity.this).readData(SharedPrefManager.KEY_USER_INIT_CITY).equals(""))
                startActivity(new Intent(SimpleMainActivity.this, EditProfile.class));
        findViewById(R.id.bell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SimpleMainActivity.this, MyNotifications.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SimpleMainActivity.this, SimpleSearchActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.go_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SimpleMainActivity.this, SimpleSettingsActivity.class);
                startActivity(intent);
            }
        });
        // Guests see a lock icon on the profile button, and both profile buttons open login
        // instead of the profile.
        if (!SharedPrefManager.getInstance(SimpleMainActivity.this).IsUserLoggedIn()) {
            ((ImageButton) findViewById(R.id.go_profile)).setImageResource(R.drawable.new_icon_lock_black);

        }

        findViewById(R.id.go_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPrefManager.getInstance(SimpleMainActivity.this).IsUserLoggedIn()) {
                    startActivity(new Intent(SimpleMainActivity.this, ProfileActivity.class));
                } else startActivity(new Intent(SimpleMainActivity.this, LoginActivity.class));
            }
        });
        findViewById(R.id.go_profile_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPrefManager.getInstance(SimpleMainActivity.this).IsUserLoggedIn()) {
                    startActivity(new Intent(SimpleMainActivity.this, ProfileActivity.class));
                } else startActivity(new Intent(SimpleMainActivity.this, LoginActivity.class));
            }
        });

        findViewById(R.id.go_sell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCatSelector();
            }
        });
        findViewById(R.id.go_sell2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCatSelector();
            }
        });
        findViewById(R.id.go_sell3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCatSelector();
            }
        });
        navs[0] = findViewById(R.id.go_home);
        navs[1] = findViewById(R.id.go_tv);
        navs[2] = findViewById(R.id.go_gps);
        navs[3] = findViewById(R.id.go_markets);
        navs[4] = findViewById(R.id.go_companies);
        navs[5] = findViewById(R.id.go_profile);
        navs[6] = findViewById(R.id.go_settings);

        navs2[0] = findViewById(R.id.go_home_2);
        navs2[1] = findViewById(R.id.go_search_2);
        navs2[2] = findViewById(R.id.go_gps_2);
        navs2[3] = findViewById(R.id.go_markets_2);
        navs2[4] = findViewById(R.id.go_companies_2);
        navs2[5] = findViewById(R.id.go_profile_2);
        navs2[6] = findViewById(R.id.go_sell3);

        // When offline, the home button keeps the current rows and only shuffles them; when online
        // it reloads the first page of ads.
        findViewById(R.id.go_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fetching) return;
                highlight(0);

                if (!ConnectionUtils.isNetworkAvailable(getApplicationContext())) {
                    Collections.shuffle(items);
                    adapter.notifyDataSetChanged();
                } else
                    go_up(0);
            }
        });
        findViewById(R.id.go_home_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fetching) return;
                highlight(0);

                if (!ConnectionUtils.isNetworkAvailable(getApplicationContext())) {
                    Collections.shuffle(items);
                    adapter.notifyDataSetChanged();
                } else
                    go_up(0);
            }
        });
        // The market and company buttons reload regardless of connectivity.
        findViewById(R.id.go_markets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fetching) return;
                highlight(3);

                go_up(1);
            }
        });
        findViewById(R.id.go_markets_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fetching) return;
                highlight(3);

                go_up(1);
            }
        });
        findViewById(R.id.go_companies).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fetching) return;
                highlight(4);
                go_up(2);
            }
        });
        findViewById(R.id.go_companies_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fetching) return;
                highlight(4);
                go_up(2);
            }
        });


        // The spinner is stopped at once because the list shows its own skeleton and loading
        // views; a refresh follows the same offline shuffle rule as the home button.
        final SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.swifeRefresh);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (!ConnectionUtils.isNetworkAvailable(getApplicationContext())) {
                            Collections.shuffle(items);
                            adapter.notifyDataSetChanged();
                        } else {
                            highlight(0);

                            go_up(0);
                        }
                    }
                }
        );


        skeletonLayout = findViewById(R.id.skeletonLayout);

        shimmer = findViewById(R.id.shimmerSkeleton);

        // go_up(0) below replaces this adapter and items with fresh ones and fetches the first
        // page of ads.
        adapter = new RecyclerViewAdapterForAdsV2(items, SimpleMainActivity.this, marketPreviews) {
            @Override
            public void imageClicked(int parent_pos, int image_index) {
                    showImageDetailsDialog(parent_pos, image_index);
            }
        };


        list = findViewById(R.id.myRecyclerView);
        list.setAdapter(adapter);
        go_up(0);
        // placeholder entries shown until the real categories are loaded
        for (int i = 0; i < 10; i++) {
            categories.add(new Category(-1, ""));
        }
        // handleCats can replace the placeholders at once from the cache, and again when the
        // server replies.
        handleCats();


        // The location buttons stay disabled until the city list is cached; when it is already
        // stored, no request is made and they stay enabled.
        if (SharedPrefManager.getInstance(SimpleMainActivity.this).readData("cities").equals("")) {
            findViewById(R.id.go_gps).setEnabled(false);
            findViewById(R.id.go_gps_2).setEnabled(false);
            BackgroundServices.getInstance(SimpleMainActivity.this).CallGet(APIUrl.SERVER + "api/public/api/v3/app/init?query=cities", new PostAction() {
                @Override
                public void whenFinished(String response) throws JSONException {
                    JSONObject obj = new JSONObject(response);
                    SharedPrefManager.getInstance(SimpleMainActivity.this).saveData(obj.getString("res_body"), "cities");
                    findViewById(R.id.go_gps).setEnabled(true);
                    findViewById(R.id.go_gps_2).setEnabled(true);
                }
            });
        }
        findViewById(R.id.go_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SimpleMainActivity.this, LatestAds.class));
            }
        });
        findViewById(R.id.go_gps_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SimpleMainActivity.this, LatestAds.class));
            }
        });

        findViewById(R.id.go_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SimpleMainActivity.this, BannersActivity.class));
            }
        });
        findViewById(R.id.go_search_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SimpleMainActivity.this, SimpleSearchActivity.class));
            }
        });


        ((NestedScrollView) findViewById(R.id.scroller))
                .setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // outer_nav appears once the scroll passes 611 and hides again at or below
                        // it. Example: scrollY 612 shows it and 611 hides it; is_header_shown
                        // keeps each change to a single call.
                        if (scrollY > 611 && !is_header_shown) {
                            is_header_shown = true;
                            findViewById(R.id.outer_nav).setVisibility(View.VISIBLE);
                        }
                        if (scrollY <= 611 && is_header_shown) {
                            is_header_shown = false;
                            findViewById(R.id.outer_nav).setVisibility(View.GONE);

                        }

                        // Distance from the bottom of the last child to the bottom of the
                        // viewport. Example: child bottom 3000, height 1200, scrollY 1795 gives 5,
                        // which is at most 10, so the next page is requested. Repeated scroll
                        // events while a page loads are absorbed by fetchData's fetching check.
                        if ((v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY()))
                                <= 10) {
                            //scroll view is at bottom
                            fetchData(0);


                        }

                    }
                });


        // Contact methods are fetched only when nothing is stored yet; later launches reuse the
        // saved res_body.
        if (SharedPrefManager.getInstance(SimpleMainActivity.this).readData("contact_methods").equals("")) {
            BackgroundServices.getInstance(SimpleMainActivity.this).CallGet(APIUrl.SERVER + "api/public/api/v3/app/init?query=contact_methods", new PostAction() {
                @Override
                public void whenFinished(String response) throws JSONException {
                    Log.d("SAVEDMETHODS", response);
                    SharedPrefManager.getInstance(SimpleMainActivity.this).saveData(new JSONObject(response).getString("res_body"), "contact_methods");


                }
            });
        }

        // Each top market entry must have at least four pics, since thumbs 0 to 3 are read, and a
        // "full" JSON string that Gson maps to PublicMarket. After all entries are added,
        // fillMarketPreviews refreshes the shared list and the current adapter is notified so the
        // ads list redraws with them.
        BackgroundServices.getInstance(SimpleMainActivity.this).CallGet(APIUrl.SERVER + "api/public/api/v3/app/init?query=top_5_markets", new PostAction() {
            @Override
            public void whenFinished(String response) throws JSONException {
                JSONArray array = new JSONObject(response).getJSONArray("res_body");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tmp = array.getJSONObject(i);
                    marketPreviewsOrigin.add(new MarketPreview(tmp.getString("id"), tmp.getString("name"), tmp.getJSONArray("pics").getJSONObject(0).getString("thumb"), tmp.getJSONArray("pics").getJSONObject(1).getString("thumb"), tmp.getJSONArray("pics").getJSONObject(2).getString("thumb"), tmp.getJSONArray("pics").getJSONObject(3).getString("thumb"), new Gson().fromJson(tmp.getString("full"), PublicMarket.class)));

                }

                fillMarketPreviews();

                adapter.notifyDataSetChanged();

            }
        });


        // Each upper_slider item becomes a Banner and one slider page. The slider rotates every
        // 4000 ms and is made visible only when at least one banner arrived.
        BackgroundServices.getInstance(SimpleMainActivity.this).CallGet(APIUrl.SERVER + "api/public/api/v3/app/init?query=ads", new PostAction() {
            @Override
            public void whenFinished(String response) throws JSONException {
                JSONObject obj = new JSONObject(response);
                JSONArray array = obj.getJSONObject("res_body").getJSONArray("upper_slider");
                ArrayList<Banner> banners = new ArrayList<>();

                RequestOptions requestOptions = new RequestOptions().centerCrop();


                for (int i = 0; i < array.length(); i++) {
                    banners.add(new Banner(array.getJSONObject(i)));
                }

                SliderLayout mDemoSlider = (SliderLayout) findViewById(R.id.slider);

                for (int i = 0; i < banners.size(); i++) {
                    DefaultSliderView textSliderView = new DefaultSliderView(SimpleMainActivity.this);

                    final Banner b = banners.get(i);
                    textSliderView
                            .image(b.getPic())
                            .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // The tap is delegated to the banner's own click action, given the
                            // slider page's view.
                            b.getClickActionForSlider(SimpleMainActivity.this).onClick(slider.getView());

                        }
                    });


                    mDemoSlider.addSlider(textSliderView);
                }
                mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                mDemoSlider.setDuration(4000);
                if (array.length() > 0)
                    mDemoSlider.setVisibility(View.VISIBLE);


            }
        });


        // A stored delayed post is handed to GlobalLoading with false as its second argument.
        DelayedPost i = SharedPrefManager.getInstance(SimpleMainActivity.this).readDelayedPost();
        if (i != null) {
            GlobalLoading.postDelayedPost(i, false);
        }
    }

    /**
     * Copies every origin preview in order, then shuffles the copy in place. Example: five stored
     * previews come back as the same five in random order. The list instance is kept because ads
     * adapters hold it.
     */
    void fillMarketPreviews() {
        marketPreviews.clear();
        for (int i = 0; i < marketPreviewsOrigin.size(); i++)
            marketPreviews.add(marketPreviewsOrigin.get(i));
        Collections.shuffle(marketPreviews);
    }

    /**
     * Runs on every return to this screen, so the badge is re-read each time. It only queries when
     * online and signed in. A res_message of "0" hides the counter; any other string is shown as
     * is.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (!isDestroyed())
            if (Utils.isOnline(SimpleMainActivity.this))
                if (SharedPrefManager.getInstance(SimpleMainActivity.this).IsUserLoggedIn()) {
                    BackgroundServices.getInstance(SimpleMainActivity.this).CallGet(APIUrl.SERVER + "api/public/api/v2/app/notifications/" + SharedPrefManager.getInstance(SimpleMainActivity.this).getUser().getUser_id(), new PostAction() {
                        @Override
                        public void whenFinished(String response) throws JSONException {
                            JSONObject obj = new JSONObject(response);
                            String count = obj.getString("res_message");
                            if (!count.equals("0")) {
                                ((TextView) findViewById(R.id.nots_counter)).setText(count);
                                findViewById(R.id.nots_counter).setVisibility(View.VISIBLE);

                            } else findViewById(R.id.nots_counter).setVisibility(View.GONE);


                        }
                    });

                }
    }

    /**
     * The first press resets the screen to the ads list and arms the exit flag; only a second
     * press within 2000 ms reaches the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        go_up(0);
        highlight(0);


        // The no-argument Handler posts to the current thread's looper, here the main thread, to
        // clear the flag after 2000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Requests the next page for the current dataType, starting at loaded_items. Only one request
     * runs at a time. The reply is appended to items, and the adapter is told which range was
     * inserted. The id argument is not read.
     */
    void fetchData(int id) {
        if (fetching) return;
        fetching = true;
        // Snapshot of the list this request is for. go_up assigns a new list to items, so a
        // reference mismatch in the reply marks it as stale.
        final ArrayList requested = items;
        // The bottom loading indicator is only used for later pages; the first page shows the
        // skeleton instead.
        if (loaded_items > 0)
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        Map<String, String> data = new HashMap<>();
        data.put("start", loaded_items + "");

        // User id and token are sent only when signed in; guests fetch without them.
        if (SharedPrefManager.getInstance(SimpleMainActivity.this).IsUserLoggedIn()) {
            data.put("user_id", SharedPrefManager.getInstance(SimpleMainActivity.this).getUser().getUser_id());
            data.put("token", SharedPrefManager.getInstance(SimpleMainActivity.this).getUser().getToken());

        }

        String url = "";
        // Markets and companies share markets/fetchAll and differ only in fetch_type; ads use
        // ads/fetchAll.
        if (dataType == 0) {
            if (loaded_items == 0)
                animateReplaceSkeleton(list, false, R.layout.skeleton_row_layout_real, 2);
            url = "ads/fetchAll";
            data.put("fetch_type", "latest");

        }
        if (dataType == 1) {
            if (loaded_items == 0)
                animateReplaceSkeleton(list, false, R.layout.skeleton_row_layout, 10);
            url = "markets/fetchAll";
            data.put("fetch_type", "latestv2");
        }
        if (dataType == 2) {
            if (loaded_items == 0)
                animateReplaceSkeleton(list, false, R.layout.skeleton_row_layout, 10);
            url = "markets/fetchAll";
            data.put("fetch_type", "companies");
        }


        BackgroundServices.getInstance(SimpleMainActivity.this).CallPost(APIUrl.SERVER + "api/public/api/" + url, data, new PostAction() {
            @Override
            public void whenFinished(String response) {
                // A stale reply is dropped without touching fetching, which go_up already cleared
                // for the new list.
                if (requested != items)
                    return;
                // fetching is cleared and the loading view hidden before parsing, so a malformed
                // reply still lets the next bottom scroll try again.
                fetching = false;
                JSONObject tmp;
                findViewById(R.id.loading).setVisibility(View.GONE);
                first_time = false;

                JSONArray array = new JSONArray();
                try {
                    if (dataType == 0) {
                        tmp = new JSONObject(response);
                        array = tmp.getJSONObject("res_body").getJSONArray("ads");
                    } else if (dataType == 1 || dataType == 2) {
                        tmp = new JSONObject(response);
                        array = tmp.getJSONArray("res_body");
                    }
                    // The offset advances by the rows received. An empty page leaves it unchanged,
                    // so the next bottom scroll asks for the same start again.
                    loaded_items += array.length();
                    Log.d("CURRENT_SIZE", "" + items.size());
                    Log.d("LOADED_SIZE", "" + loaded_items);

                    if (dataType == 0) {
                        // The size is checked before adding. Example with pages of ten: items
                        // grows 10, 20, 30, 40, 50, 60; at 60 (more than 50) the next reply clears
                        // the list, scrolls to the top and shows only its ten rows, while
                        // loaded_items keeps counting up to 70.
                        if (items.size() > 50) {
                            items.clear();
                            ((NestedScrollView) findViewById(R.id.scroller)).smoothScrollTo(0, 0);
                            for (int i = 0; i < array.length(); i++) {
                                items.add(new AdPreview(array.getJSONObject(i)));
                            }

                            adapter.notifyDataSetChanged();
                        } else {
                            for (int i = 0; i < array.length(); i++) {
                                items.add(new AdPreview(array.getJSONObject(i)));
                            }

                            // The inserted range starts where the new rows begin. Example: 20 rows
                            // plus a page of 10 gives size 30, so it notifies 10 rows from
                            // position 20.
                            adapter.notifyItemRangeInserted(items.size() - array.length(), array.length());
                        }
                        // The skeleton is faded out only while loaded_items is at most 10, which
                        // holds after the first page of ten; later pages use the loading view
                        // instead.
                        if (loaded_items <= 10)
                            animateReplaceSkeleton(list, true, R.layout.skeleton_row_layout, 10);

                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            // Rows become Market objects for the markets list and CompanyLogo
                            // objects for the companies list, matching the adapter go_up
                            // installed.
                            if (dataType == 1)
                                items.add(new Market(array.getJSONObject(i)));
                            if (dataType == 2)
                                items.add(new CompanyLogo(array.getJSONObject(i)));
                        }
                        Log.d("CCV", "LOADED" + dataType);

                        adapter.notifyItemRangeInserted(items.size() - array.length(), array.length());
                        // For markets and companies the list fades in again after every page, not
                        // only the first.
                        animateReplaceSkeleton(list, true, R.layout.skeleton_row_layout, 10);

                    }

                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }


            }
        });


    }

    /**
     * With doHide true, it fades oldView in from transparent over 1000 ms while the skeleton fades
     * to transparent, then stops the shimmer. With doHide false, it hides oldView, fades the
     * skeleton to opaque over 200 ms, and only then inflates counts rows of layout. So the
     * placeholder rows appear after that short fade.
     */
    public void animateReplaceSkeleton(final View oldView, final boolean doHide, final int layout, final int counts) {
        if (doHide) {
            oldView.setVisibility(View.VISIBLE);
            oldView.setAlpha(0f);
            oldView.animate()
                    .alpha(1f)
                    .setDuration(1000)
                    .start();
            skeletonLayout
                    .animate()
                    .alpha(0f)
                    .setDuration(1000)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            showSkeleton(false, layout, counts);

                        }
                    })
                    .start();
        } else {
            oldView.setVisibility(View.GONE);
            skeletonLayout
                    .animate()
                    .alpha(1f)
                    .setDuration(200)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            showSkeleton(true, layout, counts);

                        }
                    })
                    .start();
        }


    }


    /**
     * Showing clears old placeholders, inflates repeat copies of tmplayout, starts the shimmer and
     * brings the skeleton to the front. Hiding only stops and hides the shimmer; the skeleton
     * container itself is left visible at whatever alpha the caller animated it to.
     */
    public void showSkeleton(boolean bShow, int tmplayout, int repeat) {


        inflater = getLayoutInflater();
        if (bShow) {
            skeletonLayout.removeAllViews();
            for (int i = 0; i < repeat; i++) {
                ViewGroup vg = (ViewGroup) inflater.inflate(tmplayout, null);
                skeletonLayout.addView(vg);

            }

            shimmer.setVisibility(View.VISIBLE);
            shimmer.startShimmerAnimation();
            skeletonLayout.setVisibility(View.VISIBLE);
            skeletonLayout.bringToFront();

        } else {
            shimmer.stopShimmerAnimation();
            shimmer.setVisibility(View.GONE);

        }
    }


    /**
     * Opens the screen named by the target_type and target_id extras and returns true when a known
     * type was handled. Returns false when there is no intent, no extras, a missing extra or an
     * unknown type. Types that need an account only show a toast for guests.
     */
    boolean handleFirebaseIfAny() {
        // Sets the launcher icon badge count to 1 each time this runs, whatever the extras hold.
        ShortcutBadger.applyCount(this, 1);
        final Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                String target_id = extras.getString("target_id");
                String target_type = extras.getString("target_type");
                // Both extras are required; either one being absent means the launch did not come
                // from a routed notification.
                if (target_id == null || target_type == null) return false;
                Log.d("RRK89", target_type + " " + target_id);
                if (target_type.equals(FirebaseIndexes.NOTIFICATION_OPEN_SUPPORT)) {
                    if (SharedPrefManager.getInstance(SimpleMainActivity.this).IsUserLoggedIn()) {
                        startActivity(new Intent(SimpleMainActivity.this, AdminChatActivity.class));
                    } else {
                        Toast.makeText(SimpleMainActivity.this, R.string.login_to_continyue, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (target_type.equals(FirebaseIndexes.NOTIFICATION_OPEN_ACCOUNT)) {
                    if (SharedPrefManager.getInstance(SimpleMainActivity.this).IsUserLoggedIn()) {
                        startActivity(new Intent(SimpleMainActivity.this, ProfileActivity.class));
                    } else {
                        Toast.makeText(SimpleMainActivity.this, R.string.login_to_continyue, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                } else if (target_type.equals(FirebaseIndexes.NOTIFICATION_EXTERNAL_PATH)) {
                    Intent i = new Intent(SimpleMainActivity.this, WebViewActivity.class);
                    i.putExtra("website_address", target_id);
                    startActivity(i);
                    String url = target_id;
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                    return true;
                } else if (target_type.equals(FirebaseIndexes.NOTIFICATION_OPEN_USER_MESSAGE)) {
                    if (SharedPrefManager.getInstance(SimpleMainActivity.this).IsUserLoggedIn()) {
                        // target_id must hold two space-separated parts: the user id first, then
                        // the post id.
                        String[] pieces = target_id.split(" ");
                        Intent intent_chat = new Intent(getApplicationContext(), SingleChatActivity.class);
                        intent_chat.putExtra("post_id", pieces[1]);
                        intent_chat.putExtra("post_name", "");
                        intent_chat.putExtra("post_pic", "");
                        intent_chat.putExtra("user_id", pieces[0]);
                        startActivity(intent_chat);
                    } else {
                        Toast.makeText(SimpleMainActivity.this, R.string.login_to_continyue, Toast.LENGTH_SHORT).show();

                    }

                    return true;
                } else if (target_type.equals(FirebaseIndexes.NOTIFICATION_OPEN_COMPANY)) {

                    Intent intent_chat = new Intent(SimpleMainActivity.this, CompanyActivity.class);
                    intent_chat.putExtra("id", target_id);
                    intent_chat.putExtra("url", "");
                    startActivity(intent_chat);
                    return true;
                } else if (target_type.equals(FirebaseIndexes.NOTIFICATION_OPEN_MARKET)) {
                    Intent nintent = new Intent(SimpleMainActivity.this, GlobalLoading.class);
                    nintent.putExtra("w", 6);
                    // target_id must be a decimal integer for parseInt. The "w" extra passes 6
                    // here and 3 for posts below, for GlobalLoading to read.
                    nintent.putExtra("id", Integer.parseInt(target_id));
                    startActivity(nintent);
                    return true;

                } else if (target_type.equals(FirebaseIndexes.NOTIFICATION_OPEN_POST)) {
                    Intent nintent = new Intent(SimpleMainActivity.this, GlobalLoading.class);
                    nintent.putExtra("w", 3);
                    nintent.putExtra("id", Integer.parseInt(target_id));
                    startActivity(nintent);
                    return true;

                } else if (target_type.equals(FirebaseIndexes.NOTIFICATION_POST_DELIVERED)) {
                    // The stored delayed post is removed here, before onCreate reaches
                    // readDelayedPost, so it is not posted again.
                    SharedPrefManager.getInstance(SimpleMainActivity.this).deleteDelayedPostPost();
                    startActivity(new Intent(SimpleMainActivity.this, MyAds.class));
                    return true;

                } else return false;

            } else return false;
        } else return false;


    }
}
