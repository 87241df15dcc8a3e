/*
 * Shows the ads of one category as an endlessly scrolling list, with a banner slider at the top
 * and controls for city, sort order and attribute filters. Every change of city, order or filters
 * empties the list, sets the offset `current` back to 0 and calls `fetch`, which posts all the
 * current criteria to the ads endpoint. Scrolling to the bottom calls `fetch` again for the next
 * page. The `fetches` counter makes sure only the newest request's reply reaches the list. The
 * first reply also supplies the filter attributes that the filter screen, opened with request code
 * 9001, needs before it can be used.
 */
package nyx.com.e3laniapplication.activities.infinites;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import nyx.com.e3laniapplication.Adapters.CitiesAdapter;
import nyx.com.e3laniapplication.Adapters.OrderOptionsAdapter;
import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForAdsV2;
import nyx.com.e3laniapplication.Customes.CustomSliderView;
import nyx.com.e3laniapplication.Customes.EndlessScrollListener;
import nyx.com.e3laniapplication.Customes.EndlessScrollView;
import nyx.com.e3laniapplication.Models.Banner;
import nyx.com.e3laniapplication.Models.Category;
import nyx.com.e3laniapplication.Models.City;
import nyx.com.e3laniapplication.Models.Filter_CK;
import nyx.com.e3laniapplication.Models.OrderOption;
import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.Models.RetrofitModels.FilteringAttribute;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.activities.details.posts.PostActivity;
import nyx.com.e3laniapplication.activities.details.posts.SelectFilters;
import nyx.com.e3laniapplication.activities.external.WebViewActivity;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.BackgroundServices;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;
import nyx.com.e3laniapplication.helper.v2.PostAction;
import nyx.com.e3laniapplication.api.APIUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdsActivity extends RootActivity implements EndlessScrollListener {

    /**
     * Upper bound on listed ads; once `ads` reaches it, scrolling to the bottom loads nothing
     * more.
     */
    public int max = 100000;
    /**
     * Offset sent as `start`; it is reset to 0 whenever the criteria change and grows by 10 per
     * reply.
     */
    public int current = 0;
    /**
     * Set while a request is in flight so that scroll events at the bottom do not start a second
     * page load.
     */
    public boolean loadingFlag = false;
    /**
     * Counts the fetches; only the reply to the latest one is shown, so a reply that a new city,
     * order or filters overtook adds nothing.
     */
    int fetches = 0;
    /**
     * Price bounds sent as `min` and `max`; "-1" is the default and also what the launching intent
     * yields when it has no int extras.
     */
    String ads_min = "-1";
    String ads_max = "-1";
    /**
     * City id sent with each fetch; "-1" matches the "all cities" entry put at index 0 of the city
     * spinner.
     */
    String city = "-1";
    /**
     * Sort id, one of "0" to "3", taken from the order spinner's options.
     */
    String order_type = "0";
    View layout;
    String cat_real;
    String cat_name;
    public RecyclerView mainRecylceView;
    public EndlessScrollView mainScrollView;
    RecyclerViewAdapterForAdsV2 adapter;
    ArrayList<AdPreview> ads;
    public ImageView noItemsFound;
    public View loading;
    String query;
    Spinner spinner;
    Spinner spinner2;
    ArrayList<City> cities;
    /**
     * Filter attributes read once from the first reply that has them and handed to `SelectFilters`
     * as the `data` extra.
     */
    public ArrayList<FilteringAttribute> attributes = new ArrayList<>();

    /**
     * Chosen filters from the filter screen, serialized to JSON as `atts` on every fetch; `fetch`
     * replaces null with an empty list.
     */
    ArrayList<Filter_CK> filters;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the filter screen's successful result; the intent must carry `filters`,
        // `min` and `max`.
        if (requestCode == 9001 && resultCode == RESULT_OK) {
            filters = (ArrayList<Filter_CK>) data.getSerializableExtra("filters");

            String Filters = "";
            // Joins the filters as "name : val" with "  ," between them; for filters a=1 and b=2
            // this gives "a : 1  ,b : 2". An empty list hides the summary bar.
            for (int i = 0; i < filters.size(); i++) {

                Filters += filters.get(i).name + " : " + filters.get(i).val;
                if (i != filters.size() - 1) {
                    Filters += "  ,";
                }

            }
            if (!Filters.equals("")) {
                ((TextView) findViewById(R.id.info)).setText(Filters);
                findViewById(R.id.labeled_b).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.labeled_b).setVisibility(View.GONE);
            }
            // The list is cleared before the refetch so the new criteria start from offset 0 and
            // no stale rows remain.
            current = 0;
            ads.clear();
            adapter.notifyDataSetChanged();
            ads_min = data.getStringExtra("min");
            ads_max = data.getStringExtra("max");
            ((TextView) findViewById(R.id.loading_title)).setText("جاري تحميل الاعلانات");
            ((TextView) findViewById(R.id.loading_text)).setText("يتم البحث وفق الفلاتر المختارة");

            fetch(query, 0, "filter3");

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories_ads);


        // `cat` is the category sent as `cat_id`, `par` is sent as `cat_par` and must parse as an
        // int for the banner lookup, and `name` is the title.
        query = getIntent().getStringExtra("cat");
        cat_real = getIntent().getStringExtra("par");
        cat_name = getIntent().getStringExtra("name");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        mainRecylceView = (RecyclerView) findViewById(R.id.recyclerview5);


        mainScrollView = findViewById(R.id.heart_scroll_view);
        mainScrollView.setScrollViewListener(this);

        noItemsFound = findViewById(R.id.no_items_found);
        loading = findViewById(R.id.loading);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainScrollView.scrollTo(0, 0);
            }
        });


        layout = findViewById(R.id.layout);

        SliderLayout sliderShow = findViewById(R.id.slider);

        HashMap<String, String> url_maps = new HashMap<String, String>();
        ArrayList<Banner> banners = new ArrayList<>();
        ArrayList<Category> cats = SharedPrefManager.getInstance(this).getCatsV2();

        for (int i = 0; i < cats.size(); i++) {
            // Takes the banners of the cached category whose id equals `par`; if several match,
            // the last one wins, and none leaves the slider hidden.
            if (cats.get(i).getId() == Integer.parseInt(cat_real)) {

                banners = cats.get(i).getBanners();
            }
        }


        if (banners.size() > 0) {
            // Link targets indexed by slide number, so slide "2" opens `urls[2]`.
            final String[] urls = new String[banners.size()];

            // Slide keys are the indexes "0", "1", ... The keySet order of a HashMap is not
            // guaranteed, so each slide's link is found by its key.
            for (int x = 0; x < banners.size(); x++) {
                url_maps.put("" + x, banners.get(x).getPic());
                urls[x] = banners.get(x).getUrl();
            }

            for (String name : url_maps.keySet()) {
                CustomSliderView textSliderView = new CustomSliderView(this);
                // initialize a SliderLayout
                textSliderView
                        .description("")
                        .image(url_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit);


                textSliderView.bundle(new Bundle());

                textSliderView.getBundle().putString("extra", name);
                // The slide's index, because the click listener needs a final value fixed at
                // creation time.
                final int line = Integer.parseInt(name);
                textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        // Blank links make a slide unclickable; otherwise the trimmed URL opens in
                        // the in-app web view.
                        if (!urls[line].trim().equals("")) {
                            Intent intent = new Intent(CategoryAdsActivity.this, WebViewActivity.class);
                            intent.putExtra("website_address", urls[line].trim());
                            startActivity(intent);

                        }
                    }
                });
                sliderShow.addSlider(textSliderView);
            }
            sliderShow.setPresetTransformer(SliderLayout.Transformer.Default);
            sliderShow.setCustomAnimation(new DescriptionAnimation());
            sliderShow.setDuration(4000);

        } else {
            sliderShow.setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.activity_title)).setText(cat_name);
        ads = new ArrayList<>();
        mainRecylceView = findViewById(R.id.recyclerview5);
        // Row clicks open the ad at index x of `ads`, so `ads` and the adapter must stay in step;
        // every change to `ads` is followed by `notifyDataSetChanged`.
        adapter = new RecyclerViewAdapterForAdsV2(ads, this, new LinkedList<>()) {
            @Override
            public void imageClicked(int x, int y) {
                Intent intent = new Intent(context, PostActivity.class);
                intent.putExtra("post", ads.get(x).full);
                context.startActivity(intent);
            }
        };
        mainRecylceView.setLayoutManager(new LinearLayoutManager(this));
        mainRecylceView.setAdapter(adapter);
        HeaderFooterInitializer.inflate(this, false, null);

        // Initial price bounds come from int extras and are turned into strings; a missing extra
        // becomes "-1".
        ads_min = getIntent().getIntExtra("min", -1) + "";
        ads_max = getIntent().getIntExtra("max", -1) + "";
        // The first page is requested before the spinners get their listeners.
        fetch(query, 0, "filter3");

        cities = SharedPrefManager.getInstance(this).getCitiesV2();
        // A city with id "-1" goes in front so that position 0 means no city restriction, matching
        // the default `city`.
        cities.add(0, new City("-1", getString(R.string.all_cities)));

        spinner2 = (Spinner) findViewById(R.id.profile_city_edit);
        spinner = (Spinner) findViewById(R.id.order_by_type);
        CitiesAdapter adapter = new CitiesAdapter(CategoryAdsActivity.this, cities);
        spinner2.setAdapter(adapter);
        spinner2.setVisibility(View.VISIBLE);
        spinner2.setSelection(0, false);
        spinner2
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        city = cities.get(position).getId();
                        current = 0;
                        ads.clear();
                        CategoryAdsActivity.this.adapter.notifyDataSetChanged();
                        // A city change sends "filter2" when the `cat` and `par` extras are equal,
                        // and "filter" otherwise; the other refetches send "filter3".
                        fetch(query, 0, query.equals(cat_real) ? "filter2" : "filter");

                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        final ArrayList<OrderOption> ords = new ArrayList<>();
        ords.add(new OrderOption("0", getString(R.string.new_to_old)));
        ords.add(new OrderOption("1", getString(R.string.old_to_new)));
        ords.add(new OrderOption("2", getString(R.string.price_asc)));
        ords.add(new OrderOption("3", getString(R.string.price_desc)));
        OrderOptionsAdapter adapter2 = new OrderOptionsAdapter(CategoryAdsActivity.this, ords);
        spinner.setAdapter(adapter2);
        spinner.setSelection(0, false);
        spinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The selected option's id becomes `order_type`, for example position 2
                        // gives "2", and the list is reloaded from the start.
                        order_type = ords.get(position).getId();
                        current = 0;
                        ads.clear();
                        CategoryAdsActivity.this.adapter.notifyDataSetChanged();
                        fetch(query, 0, "filter3");

                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

    }


    /**
     * Posts the current criteria and appends the reply's ads to `ads`; `query` and `fetchType` go
     * out as `cat_id` and `fetch_type`, and the offset comes from `current`.
     */
    public void fetch(final String query, int x, final String fetchType) {
        loading.setVisibility(View.VISIBLE);
        ConnectionUtils.getServiceInstance();
        Gson gson = new Gson();
        loadingFlag = true;
        // Each call takes a new number; its reply is used only if no later call has started, so
        // the newest criteria always win.
        final int fetch = ++fetches;
        Type listType = new TypeToken<ArrayList<Filter_CK>>() {
        }.getType();
        // With no filters chosen yet, Gson serializes an empty list, so `atts` is "[]".
        if (filters == null) {
            filters = new ArrayList<>();
        }
        String add = gson.toJson(filters, listType);
        HashMap<String, String> post_data = new HashMap<>();
        noItemsFound.setVisibility(View.GONE);
        // Guests send user id "-1" and a fixed token instead of the stored credentials.
        post_data.put("user_id", SharedPrefManager.getInstance(getApplicationContext()).IsUserLoggedIn() ? SharedPrefManager.getInstance(getApplicationContext()).getUser().getUser_id() : "-1");
        post_data.put("token", SharedPrefManager.getInstance(getApplicationContext()).IsUserLoggedIn() ? SharedPrefManager.getInstance(getApplicationContext()).getUser().getToken() : "XXX");
        post_data.put("fetch_type", fetchType);
        post_data.put("cat_id", query);
        post_data.put("cat_par", getIntent().getStringExtra("par"));
        post_data.put("atts", add);
        post_data.put("city", city);
        post_data.put("order_type", order_type);
        post_data.put("min", ads_min);
        post_data.put("max", ads_max);
        // The paging offset: 0, then 10, 20, ... after each accepted reply.
        post_data.put("start", current + "");


        // the user token is kept out of the log
        HashMap<String, String> logged_data = new HashMap<>(post_data);
        logged_data.remove("token");
        Log.d("FILTERS_E3", logged_data.toString());
        BackgroundServices.getInstance(CategoryAdsActivity.this).CallPost(APIUrl.SERVER + "api/public/api/ads/fetchAll", post_data, new PostAction() {
            @Override
            public void whenFinished(String string) throws JSONException {
                // An outdated reply is dropped entirely, leaving the spinner and `loadingFlag` to
                // the newer request.
                if (fetch != fetches)
                    return;
                loading.setVisibility(View.GONE);
                ArrayList<AdPreview> datas = new ArrayList<>();
                JSONObject obj = new JSONObject(string);
                JSONObject res_body = obj.getJSONObject("res_body");
                // Attributes are read only while none are stored; a category whose reply lists no
                // filters is checked again on every reply.
                if (attributes.size() == 0) {
                    // This local array shadows the `filters` field only within this block.
                    JSONArray filters = res_body.getJSONObject("filters").getJSONArray("filters");

                    for (int i = 0; i < filters.length(); i++) {
                        attributes.add(new FilteringAttribute(filters.getJSONObject(i)));
                    }
                    // The filter button only works after a reply has arrived, because it needs
                    // `attributes`; its result comes back in `onActivityResult` under 9001.
                    findViewById(R.id.filters_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(CategoryAdsActivity.this, SelectFilters.class);
                            intent.putExtra("cat", query);
                            intent.putExtra("name", getIntent().getStringExtra("name"));
                            intent.putExtra("par", getIntent().getStringExtra("par"));
                            intent.putExtra("data", attributes);
                            startActivityForResult(intent, 9001);
                        }
                    });
                }

                JSONArray _ads = res_body.getJSONArray("ads");
                for (int i = 0; i < _ads.length(); i++) {
                    datas.add(new AdPreview(_ads.getJSONObject(i)));
                }

                // Ads already in the list, as judged by `AdPreview` equality, are skipped so that
                // overlapping pages add no duplicates.
                for (int i = 0; i < datas.size(); i++) {
                    if (!ads.contains(datas.get(i))) ads.add(datas.get(i));
                }
                adapter.notifyDataSetChanged();
                // The offset always advances by 10, whatever the number of ads in the reply.
                current += 10;
                loadingFlag = false;
                // The empty-state image and toast appear only when nothing at all is listed, not
                // when a later page comes back empty.
                if (ads.size() == 0) {
                    Toast.makeText(CategoryAdsActivity.this, R.string.no_results_found, Toast.LENGTH_SHORT).show();
                    noItemsFound.setVisibility(View.VISIBLE);
                }

            }
        });


    }


    /**
     * Scroll-to-top button, hidden near the top and shown once the page has scrolled down.
     */
    public FloatingActionButton fab;

    @Override
    public void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The button shows once the scroll offset passes 400 px.
        if (y > 400) {
            fab.show();
        } else {
            fab.hide();
        }
        // Stops paging once the list holds `max` ads.
        if (ads.size() >= max)
            return; // if we've hit our set limit do nothing!
        // If we are at the bottom of the scrollview
        View view =  scrollView.getChildAt(scrollView.getChildCount() - 1);
        // Distance between the content's bottom and the visible bottom; a last child bottom of
        // 2000 with a height of 800 and scrollY 1200 gives 0, meaning the end is reached.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));

        // A page loads only when the view sits exactly at the bottom and no request is in flight.
        if (!loadingFlag && diff == 0) {
            fetch(query, 0, "filter3");
        }

    }
}
