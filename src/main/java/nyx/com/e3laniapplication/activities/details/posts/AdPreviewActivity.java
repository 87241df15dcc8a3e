/*
 * Builds a new ad from the form, the picked pictures and the properties chosen in earlier steps,
 * then stores it as a DelayedPost and returns to SimpleMainActivity. The pics list is the shared
 * state. It starts from the "pics" extra, grows through the image picker via onActivityResult,
 * feeds the gallery adapter, and is copied into the saved post. Posting runs on the button,
 * through a runtime storage-permission check on API 23 and up, or through
 * onRequestPermissionsResult once the permissions are granted. A "market_id" extra starts
 * retriveMarket, which prefills phone, address and city in the background.
 */
package nyx.com.e3laniapplication.activities.details.posts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.util.ArrayList;
import java.util.Collections;

import nyx.com.e3laniapplication.Adapters.AdPreviewGalleryViewAdapter;
import nyx.com.e3laniapplication.Adapters.CitiesAdapter;
import nyx.com.e3laniapplication.Adapters.ProductPropertiesAdapter;
import nyx.com.e3laniapplication.App;
import nyx.com.e3laniapplication.Models.City;
import nyx.com.e3laniapplication.Models.DelayedPost;
import nyx.com.e3laniapplication.Models.RetrofitModels.MarketFetchingResult;
import nyx.com.e3laniapplication.Models.RetrofitModels.PublicMarket;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.main.SimpleMainActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.Steppers;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class AdPreviewActivity extends AppCompatActivity {

    /**
     * Request code handed to the image picker; onActivityResult only accepts results that carry
     * it.
     */
    private static final int REQUEST_CODE = 123;
    /**
     * Gallery adapter over pics, set in onCreate; onActivityResult refreshes it, so it relies on
     * onCreate having run first.
     */
    AdPreviewGalleryViewAdapter adapter;
    RecyclerView recyclerView3;

    /**
     * Calls the superclass back handling directly, skipping this class's own onBackPressed
     * override.
     */
    void op() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Picture paths for the ad, in order; the pick button caps the list at 20 entries.
     */
    ArrayList<String> pics = new ArrayList<>();
    /**
     * The latest batch returned by the picker, replaced on each result rather than accumulated.
     */
    private ArrayList<String> mResults = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            mResults = data.getStringArrayListExtra("selector_results");

            for (String result : mResults) {
                // Skips paths already in the list, so picking an image twice keeps one copy: pics
                // [a, b] plus result [b, c] gives [a, b, c].
                if (!pics.contains(result)) {
                    pics.add(result);
                }
            }
            // Refreshes the gallery built from pics so the newly added images appear.
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard from each of the five text fields when the screen leaves the
        // foreground.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.ad_title)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.ad_details)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.ad_price)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.ad_phones)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.ad_address)).getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_preview);

        Spinner spinner = (Spinner) findViewById(R.id.SpinnerTestOneActivity_spinner);
        // Cities come from SharedPrefManager; post_Ad receives the id at the spinner's selected
        // position, so this list and the spinner must keep the same order.
        final ArrayList<City> cities = SharedPrefManager.getInstance(this).getCitiesV2();
        // This local CitiesAdapter shadows the gallery adapter field only inside onCreate.
        CitiesAdapter adapter = new CitiesAdapter(AdPreviewActivity.this, cities);
        spinner.setAdapter(adapter);

        // Resets the static cover selection, which DelayedPostReview sets from a saved post.
        AdPreviewGalleryViewAdapter.selectedPos = -1;

        // A missing extra reads as -1 and skips the market fetch.
        if (getIntent().getIntExtra("market_id", -1) != -1) {
            retriveMarket(String.valueOf(getIntent().getIntExtra("market_id", -1)), 0);
        }


        findViewById(R.id.go_pick_images).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // multi selection, show camera, set min image size
                int mMaxNumber = 20 - pics.size();
                int mMinSize = 100000;// less than 100k, will not display
                boolean mUseCamera = true;

                // At the limit the picker is not opened at all, so a maximum of zero is never
                // passed to it.
                if (pics.size() >= 20) {
                    Toast.makeText(AdPreviewActivity.this, R.string.selector_reach_max_image_hint, Toast.LENGTH_SHORT).show();
                    return;
                }

             Intent intent = new Intent(AdPreviewActivity.this, ImagesSelectorActivity.class);
                intent.putExtra("selector_max_image_number", mMaxNumber);
                intent.putExtra("selector_min_image_size", mMinSize);
                intent.putExtra("selector_show_camera", mUseCamera);
                // The chosen paths come back to onActivityResult under REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        // MultiPhotoSelectActivity hands on the chosen (or cropped) paths in "pics".
        if (getIntent().getStringArrayExtra("pics") != null) {
            Collections.addAll(pics, getIntent().getStringArrayExtra("pics"));
        }
        // The adapter is created after the extra's paths are added, so the gallery starts with
        // them; prev_pic is handed over as the large preview image.
        this.adapter = new AdPreviewGalleryViewAdapter(this, pics,((ImageView) findViewById(R.id.prev_pic)));
        recyclerView3 = findViewById(R.id.recyclerview3);
        recyclerView3.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView3.setAdapter(this.adapter);

        RecyclerView recyclerView = findViewById(R.id.recyclerview3_details);

        // Chosen properties live in the static Steppers fields; without a category, or with no
        // attributes, the properties list is hidden.
        if (Steppers.category == null || Steppers.selectedAttributes == null || Steppers.selectedAttributes.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            ProductPropertiesAdapter productPropertiesAdapter = new ProductPropertiesAdapter(Steppers.selectedAttributes);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setAdapter(productPropertiesAdapter);
        }

        // In the shared layout this screen hides the plans section and shows the post button.
        findViewById(R.id.prev_plans).setVisibility(View.GONE);
        findViewById(R.id.post_ad).setVisibility(View.VISIBLE);
        findViewById(R.id.post_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // storage permissions are requested at runtime from Marshmallow on
                if (Build.VERSION.SDK_INT >= 23) {
                    // Both storage permissions must already be granted; otherwise they are
                    // requested with code 20, and onRequestPermissionsResult resumes posting.
                    if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                        post_Ad(view, cities.get(spinner.getSelectedItemPosition()).getId());
                    }else{
                        ActivityCompat.requestPermissions(AdPreviewActivity.this, new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        }, 20);
                    }
                }else {
                    // Below API 23 these permissions are granted at install time, so the post goes
                    // ahead directly.
                    post_Ad(view, cities.get(spinner.getSelectedItemPosition()).getId());}

            }
        });
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        /*Call super method allows the default implementation of Activity class.*/
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's request (code 20) with both storage permissions granted resumes the post.
        if (requestCode != 20 || grantResults.length < 2 || grantResults[1] != PackageManager.PERMISSION_GRANTED)
            return;
       /*Create a switch-case block for the execution of code,
        according to the requested permission*/
        switch (grantResults[0]) {
            // Only a grant of the first permission posts; the city id is looked up again from
            // storage and the spinner, because the click handler's locals are out of reach here.
            case PackageManager.PERMISSION_GRANTED:
                Log.v("Permsission : ", "Permission: " +
                        permissions[0] + "was " + grantResults[0]);

                //resume tasks needing this permission
                post_Ad(findViewById(R.id.post_ad),
                        SharedPrefManager.getInstance(this).getCitiesV2().get(((Spinner) findViewById(R.id.SpinnerTestOneActivity_spinner))
                                .getSelectedItemPosition())
                                .getId());
                break;
        }
    }

    /**
     * Checks the form in order (title, title length, description, address, phone, pictures) and
     * stops at the first failure with a toast. It then stores the ad as a DelayedPost and opens
     * SimpleMainActivity; id is the selected city's id. In this method the ad is only saved
     * locally, not uploaded.
     */
    public void post_Ad(View view, String id) {
        /* validate the input before saving the post */

        //prise can be empty
        String title = ((EditText) findViewById(R.id.ad_title)).getText().toString().trim();

        if (title.equals("")) {
            Toast.makeText(AdPreviewActivity.this, R.string.enter_ad_title, Toast.LENGTH_SHORT).show();
            view.setEnabled(true);
            return;
        }


        // Counts the pieces split on single spaces and allows at most 6: "one two three four five
        // six seven" gives 7 and is rejected. Repeated spaces add empty pieces, so "a  b" counts
        // as 3.
        if (title.split(" ").length > 6) {
            Toast.makeText(AdPreviewActivity.this, R.string.title_limit_exceeded, Toast.LENGTH_SHORT).show();
            view.setEnabled(true);
            return;
        }


        String description = ((EditText) findViewById(R.id.ad_details)).getText().toString().trim();
        if (description.equals("")) {
            Toast.makeText(AdPreviewActivity.this, R.string.enter_ad_details, Toast.LENGTH_SHORT).show();
            view.setEnabled(true);
            return;
        }


        String address = ((EditText) findViewById(R.id.ad_address)).getText().toString().trim();
        if (address.equals("")) {
            Toast.makeText(AdPreviewActivity.this, R.string.ad_address_placeholder, Toast.LENGTH_SHORT).show();
            view.setEnabled(true);
            return;
        }


        // Price is not checked and may be empty.
        String price = ((EditText) findViewById(R.id.ad_price)).getText().toString().trim();

        String phone = ((EditText) findViewById(R.id.ad_phones)).getText().toString().trim();

        // An empty phone passes and is stored as empty text.
        if (!phone.equals("")) {
            if (phone.length() < 9) {

                Toast.makeText(AdPreviewActivity.this, getString(R.string.phone_format), Toast.LENGTH_SHORT).show();
                view.setEnabled(true);
                return;
            }
            // Keeps the last 9 characters behind a 963 prefix, so "0912345678" becomes
            // "963912345678"; shorter input was rejected just above.
            phone = "963" + phone.substring(phone.length() - 9);
        }

        // At least one picture is required; the button has not been disabled yet at this point, so
        // it needs no re-enabling.
        if (pics.size() == 0) {
            Toast.makeText(AdPreviewActivity.this, R.string.u_need_atleast_one_pic, Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading indicator appears only once every check has passed.
        findViewById(R.id.sending_loading).setVisibility(View.VISIBLE);

        // Copies pics into the array form that DelayedPost takes.
        String[] sending_pics = new String[pics.size()];
        for (int f = 0; f < pics.size(); f++) {
            sending_pics[f] = pics.get(f);
        }

        // Disabled so that a second tap cannot save the post again before the screen is left.
        view.setEnabled(false);

        // Argument order matches DelayedPostReview's use of this constructor. The cover index "0"
        // is the first picture, and the market id becomes "-1" when the extra is absent.
        // Steppers.refernceLink fills the slot that DelayedPostReview fills from getCategory(),
        // and a null link becomes the text "null".
        DelayedPost delayed_one = new DelayedPost(
                title,
                description,
                price,
                id,
                address,
                "0",
                phone,
                getIntent().getIntExtra("market_id", -1) + "",
                "-1",
                sending_pics,
                Steppers.selectedAttributes,
                Steppers.refernceLink + "");

        // Stored with the application context; DelayedPostReview reads it back through
        // readDelayedPost.
        SharedPrefManager.getInstance(App.getAppContext()).saveDelayedPostPost(delayed_one);

        Toast.makeText(AdPreviewActivity.this, "يتم ارسال الاعلان", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(AdPreviewActivity.this, SimpleMainActivity.class);
        // Clearing the task removes this screen and the earlier steps from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * i counts attempts. A failed request or an error status is retried immediately, up to 10 times,
     * with no delay between tries.
     */
    public void retriveMarket(String market_id, final int i) {

        // Empty or "-1" ids mean no market, so no request is made.
        if (market_id.equals("") || market_id.equals("-1")) return;

        Call<MarketFetchingResult> individualMarketCall = ConnectionUtils.getServiceInstance().fetchMarket(market_id, "-1");
        individualMarketCall.enqueue(new Callback<MarketFetchingResult>() {
            @Override
            public void onResponse(Call<MarketFetchingResult> call, Response<MarketFetchingResult> response) {

                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A body without a market ends the attempt without a retry and leaves the fields
                // untouched.
                if (response.body().getMarket() == null) return;

                PublicMarket market =response.body().getMarket();

                ((EditText) findViewById(R.id.ad_phones)).setText(market.getPhone());
                ((EditText) findViewById(R.id.ad_address)).setText(market.getAddress());


                // Selects the first city whose name equals the market's city; with no match, the
                // spinner keeps its current selection.
                Spinner spinner = (Spinner) findViewById(R.id.SpinnerTestOneActivity_spinner);
                final ArrayList<City> cities = SharedPrefManager.getInstance(AdPreviewActivity.this).getCitiesV2();
                for (int f = 0; f < cities.size(); f++) {
                    if (cities.get(f).getName().equals(market.getCity())) {
                        spinner.setSelection(f);
                        break;
                    }

                }
            }

            @Override
            public void onFailure(Call<MarketFetchingResult> call, Throwable t) {
                // Starting from i = 0, calls run with i from 0 to 10, so at most 11 requests go
                // out; the call with i = 10 gives up silently.
                if (i < 10) {
                    retriveMarket(market_id, i + 1);
                }
            }
        });
    }
}
