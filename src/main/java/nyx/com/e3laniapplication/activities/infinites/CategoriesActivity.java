/*
 * Shows a category screen built entirely from categories cached by SharedPrefManager, so no
 * request is made. Without a "par" extra it lists the main categories, and "show all" opens the
 * latest ads. With "par" it shows that category's banner slider (taken from getCatsV2), its icon,
 * title and count, and its child categories (taken from getCats). onCreate sets up the toolbar,
 * title and slider, then calls fill to build the list, and finally inflates the shared header and
 * footer.
 */
package nyx.com.e3laniapplication.activities.infinites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.HashMap;

import nyx.com.e3laniapplication.Adapters.CategoriesAdapter;
import nyx.com.e3laniapplication.Customes.CustomSliderView;
import nyx.com.e3laniapplication.Models.Banner;
import nyx.com.e3laniapplication.Models.Category;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.activities.external.WebViewActivity;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.api.APIUrl;

public class CategoriesActivity extends RootActivity {

    /**
     * movieList holds the categories shown in the list. current is the category matching the id
     * passed to fill, and stays null when none matches.
     */
    CategoriesAdapter mAdapter;
    ArrayList<Category> movieList = new ArrayList<>();
    Category current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        // The loading view is hidden at once, because all data here is already stored locally.
        findViewById(R.id.loading).setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        // -1 means no parent was given, which selects the top-level view in fill.
        int parentId = getIntent().getIntExtra("par", -1);
        String catName = getIntent().getStringExtra("name");
        ((TextView)findViewById(R.id.activity_title)).setText(R.string.all_categories);
        // The generic "all categories" title is kept unless a "name" extra was passed.
        if (catName != null)
            ((TextView)findViewById(R.id.activity_title)).setText(catName);

        SliderLayout slider = findViewById(R.id.slider);
        HashMap<String, String> url_maps = new HashMap<>();
        ArrayList<Banner> banners = new ArrayList<>();
        // Banners come from the getCatsV2 list while the list itself comes from getCats. When
        // several categories share the id, the last match wins. With no match, the empty list
        // hides the slider.
        ArrayList<Category> categories = SharedPrefManager.getInstance(this).getCatsV2();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == parentId) {
                banners = categories.get(i).getBanners();
            }
        }
        if (banners.size() > 0) {
            String[] urls = new String[banners.size()];
            for (int j = 0; j < banners.size(); j++) {
                url_maps.put(String.valueOf(j), banners.get(j).getPic());
                urls[j] = banners.get(j).getUrl();
            }

            // Slides follow HashMap key order; each slide's key is its index in urls.
            for (String name : url_maps.keySet()) {
                CustomSliderView textSliderView = new CustomSliderView(this);
                textSliderView
                        .description("")
                        .image(url_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra", name);
                // Parsing the key, rather than counting loop passes, ties each click to the banner
                // whose picture the slide shows. For example, key "2" opens urls[2].
                final int line = Integer.parseInt(name);
                textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        if (!urls[line].trim().equals("")) {
                            Intent intent = new Intent(CategoriesActivity.this, WebViewActivity.class);
                            intent.putExtra("website_address", urls[line].trim());
                            CategoriesActivity.this.startActivity(intent);
                        }
                    }
                });
                slider.addSlider(textSliderView);
            }
            // The zoom-out transition is used here, with slides changing every 4000 ms.
            slider.setPresetTransformer(SliderLayout.Transformer.ZoomOutSlide);
            slider.setCustomAnimation(new DescriptionAnimation());
            slider.setDuration(4000);

        } else {
            slider.setVisibility(View.GONE);
        }


        // fill runs after the slider is built, and the shared header and footer are inflated last.
        fill(parentId);
        HeaderFooterInitializer.inflate(this, false, null);
    }

    public void fill(final int id) {
        findViewById(R.id.loading).setVisibility(View.GONE);
        // The cached list is read again here, separately from the getCatsV2 list used for banners.
        ArrayList<Category> categories = SharedPrefManager.getInstance(this).getCats();

        // Any id of 0 or more shows that category's children; -1 or lower shows the main
        // categories.
        if (id > -1) {
            for (int i = 0; i < categories.size(); i++) {
                Category current_category = categories.get(i);
                if (current_category.getId() == id) {
                    current = current_category;
                    break;
                }
            }
            // The icon file is named after the id, so id 7 loads "…/cat-icons/7.png".
            Glide
                    .with(this)
                    .load(APIUrl.SERVER + "v3/files-reposit/cat-icons/" + id + ".png")
                    .into(((ImageView) findViewById(R.id.category_icon)));
            findViewById(R.id.show_all).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.category_title)).setText(getString(R.string.all_about) + " " + getIntent().getStringExtra("name"));
            // With a "count" extra the label reads "<count> <post>"; otherwise it shows the "show
            // all" text.
            if (getIntent().getStringExtra("count") != null)
                ((TextView) findViewById(R.id.category_count)).setText(getIntent().getStringExtra("count") + " " + getString(R.string.post));
            else
                ((TextView) findViewById(R.id.category_count)).setText(R.string.show_all);
            // current stays null when no category has this id; then there is no "show all".
            if (current != null && current.getType() == 0) {
                // The same id is passed as a string under both "cat" and "par", along with the
                // incoming name and pic extras.
                findViewById(R.id.show_all).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(CategoriesActivity.this, CategoryAdsActivity.class);
                        myIntent.putExtra("cat", "" + id);
                        myIntent.putExtra("par", "" + id);
                        myIntent.putExtra("name", getIntent().getStringExtra("name"));
                        myIntent.putExtra("pic", getIntent().getStringExtra("pic"));
                        CategoriesActivity.this.startActivity(myIntent);
                    }
                });
            } else {
                findViewById(R.id.show_all).setVisibility(View.GONE);
            }
            for (int i = 0; i < categories.size(); i++) {
                Category current_category = categories.get(i);
                // isChildOf gives an int. Only a positive value counts as a match, and that value
                // is stored as the category's parent link before the category is listed.
                int parentId = current_category.isChildOf(id);
                if (parentId > 0) {
                    current_category.setParLink(parentId);
                    movieList.add(current_category);
                }
            }
        } else {
            // At the top level only categories for which isMainCat is true are listed, and the
            // "show all" button keeps its layout visibility.
            for (int i = 0; i < categories.size(); i++) {
                Category current_category = categories.get(i);
                if (current_category.isMainCat())
                    movieList.add(current_category);
            }
            findViewById(R.id.show_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategoriesActivity.this.startActivity(new Intent(CategoriesActivity.this, LatestAds.class));
                    // Finishing here means Back from the latest ads screen does not return to this
                    // list.
                    CategoriesActivity.this.finish();
                }
            });
        }
        // The adapter receives both the shown subset and the full cached list, plus the id that
        // selected the view.
        mAdapter = new CategoriesAdapter(movieList, categories, this, id);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }
}
