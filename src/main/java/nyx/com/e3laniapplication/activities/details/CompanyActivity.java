/*
 * Shows one company's profile screen. onCreate applies the saved language, shows the logo from the
 * "url" extra when it is not empty, and asks retriveMarket to fetch the company named by the "id"
 * extra. A successful fetch stores the result in the company field and then calls init, so init
 * and the share button must only run once that field is set. init fills the text, logos, slide
 * carousel, posts list and horizontal contacts list, and hides any section that has nothing to
 * show. Its last step swaps the loading view for the content view.
 */
package nyx.com.e3laniapplication.activities.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.android.youtube.player.YouTubeBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nyx.com.e3laniapplication.Adapters.ContactsAdapterCompanies;
import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForCompanyItems;
import nyx.com.e3laniapplication.Customes.CustomSliderView;
import nyx.com.e3laniapplication.Models.CompanyItem;
import nyx.com.e3laniapplication.Models.RetrofitModels.Company;
import nyx.com.e3laniapplication.Models.RetrofitModels.CompanyFetchingResult;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.helper.HeaderFooterInitializer;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;
import nyx.com.e3laniapplication.api.APIUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class CompanyActivity extends YouTubeBaseActivity {
    /**
     * Null until a fetch returns a company. init and the share click both read it without a check,
     * so they depend on retriveMarket having set it first.
     */
    private Company company;

    @Override
    protected void onCreate(Bundle incomingState) {
        overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
        // The language code from preferences becomes the default locale and the base resources'
        // configuration. This happens before super.onCreate and setContentView, so strings
        // inflated after it come out in that language.
        Locale locale = new Locale(SharedPrefManager.getInstance(this).getSavedLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        super.onCreate(incomingState);
        setContentView(R.layout.activity_company);
        // The caller must supply a "url" extra. An empty value skips this early logo load, and
        // init later loads company.getIcon() into the same two views anyway.
        if (!getIntent().getStringExtra("url").equals("")) {
            Glide.with(this).load(getIntent().getStringExtra("url")).into(((ImageView) findViewById(R.id.logo)));
            Glide.with(this).load(getIntent().getStringExtra("url")).into(((ImageView) findViewById(R.id.logo_b)));
        }
        // Starts the fetch at attempt 0. The layout's loading view stays up until init hides it.
        retriveMarket(getIntent().getStringExtra("id"), 0);
    }

    public void init() {
        // The callback can arrive after the screen is closed, and Glide rejects a destroyed
        // activity, so init stops before touching any view.
        if (isDestroyed()) {
            return;
        }
        ((TextView) findViewById(R.id.c_desc)).setText(company.getName());
        ((TextView) findViewById(R.id.num_views)).setText("" + company.getNum_views_text() + "");
        ((TextView) findViewById(R.id.c_title)).setText(company.getDescription());

        // Replaces whatever the intent URL put into the square logo with the company's own icon.
        Glide.with(this)
                .load(company.getIcon())
                .into(((ImageView) findViewById(R.id.logo)));


        findViewById(R.id.go_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The share text is the check string, the name, the on_e3lani and on_this_url
                // strings, then the profile address. For example, username "acme" ends the body
                // with APIUrl.SERVER + "profile/acme".
                String body = getString(R.string.check) + "\n " + company.getName() + "\n" + getString(R.string.on_e3lani) + " \r\n" + getString(R.string.on_this_url) + "\r\n" + "" + APIUrl.SERVER + "profile/" + company.getUsername();
                intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.share_post));
                intent.putExtra("android.intent.extra.TEXT", body);
                startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
            }
        });

        // The same icon goes into logo_b, but cropped to a circle.
        Glide.with(this)
                .load(company.getIcon())
                .apply(RequestOptions.circleCropTransform())
                .into(((ImageView) findViewById(R.id.logo_b)));


        SliderLayout mDemoSlider = findViewById(R.id.slider);
        // getSlides() must return an array, possibly empty. With no slides the whole carousel is
        // hidden.
        if (company.getSlides().length > 0) {
            HashMap<String, String> url_maps = new HashMap<String, String>();
            // Keys are the array indices as strings, so three slides give the keys "0", "1" and
            // "2".
            for (int i = 0; i < company.getSlides().length; i++)
                url_maps.put("" + i, company.getSlides()[i]);
            for (String name : url_maps.keySet()) {
                CustomSliderView textSliderView = new CustomSliderView(this);
                textSliderView
                        .description("")
                        .image(url_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit);
                //add your extra information
                textSliderView.bundle(new Bundle());
                // Each slide's bundle carries its index key under "extra". For example, the slide
                // built from getSlides()[2] gets "2".
                textSliderView.getBundle()
                        .putString("extra", name);
                mDemoSlider.addSlider(textSliderView);
            }
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            // Each slide stays for 4000 ms before the next one.
            mDemoSlider.setDuration(4000);
        } else {
            mDemoSlider.setVisibility(View.GONE);
        }
        // Header and footer are set up only after the company data has arrived.
        HeaderFooterInitializer.inflate(this, true, null);
        RecyclerView recyclerViewR = findViewById(R.id.recyclerview3);
        recyclerViewR.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        ArrayList<CompanyItem> posts = company.getPosts();
        // getPosts() must return a list. When it is empty, the whole s_view section is hidden and
        // the recycler gets no adapter.
        if (posts.size() == 0) {
            findViewById(R.id.s_view).setVisibility(View.GONE);
        } else {
            recyclerViewR.setAdapter(new RecyclerViewAdapterForCompanyItems(posts, CompanyActivity.this, new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)));
        }
        final List items = company.getContactItems();
        final RecyclerView contactsRecycler = findViewById(R.id.recyclerview4);
        if (items.size() > 0) {
            ContactsAdapterCompanies contactsAdapterCompanies = new ContactsAdapterCompanies(items, this, new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC));
            // Contacts scroll horizontally; the posts list above scrolls vertically.
            contactsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            contactsRecycler.setAdapter(contactsAdapterCompanies);
        } else {
            contactsRecycler.setVisibility(View.GONE);
        }
        // The final step: the content appears only after every section has been filled or hidden.
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.sc_c).setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the company by trimmed id. A null company in the body means it does not exist, so a
     * message is shown and the screen closes. A network failure or an error status retries until
     * attempts reaches 5, which allows six calls in all, and then stops silently with the loader
     * still shown.
     */
    public void retriveMarket(final String id, final int attempts) {
        // The id is trimmed before it is sent, so " 15 " and "15" fetch the same company.
        ConnectionUtils.getServiceInstance().fetchCompany(
                id.trim()
        ).enqueue(new Callback<CompanyFetchingResult>() {
            @Override
            public void onResponse(Call<CompanyFetchingResult> call, Response<CompanyFetchingResult> response) {
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    // Calling onFailure directly makes an error status share the same retry count
                    // as a network failure.
                    onFailure(call, new HttpException(response));
                    return;
                }
                Log.e("CCX", "" + response.body().getCompany());
                if (response.body().getCompany() != null) {
                    // Stored before init runs, because init reads the field rather than taking the
                    // value as a parameter.
                    company = response.body().getCompany();
                    init();
                } else {
                    Toast.makeText(CompanyActivity.this, R.string.selected_market_does_not_exist, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CompanyFetchingResult> call, Throwable t) {
                if (attempts < 5) {
                    // Each retry is a new call with the same id and attempts + 1, fired at once
                    // with no delay between tries.
                    retriveMarket(id, attempts + 1);
                }
            }
        });
    }
}
