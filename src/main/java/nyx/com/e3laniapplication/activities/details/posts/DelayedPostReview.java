/*
 * Reopens the post saved by the ad preview screen so it can be edited before sending, reusing the
 * same layout. onCreate reads the DelayedPost from SharedPrefManager. With none stored, it shows a
 * toast and finishes; otherwise it fills the gallery, city spinner, properties list and text
 * fields from the post. The post button writes an edited copy back to storage and opens
 * SimpleMainActivity, while the delete button removes the stored post and opens TimeLineActivity;
 * both clear the task. The cover choice travels through the static
 * AdPreviewGalleryViewAdapter.selectedPos.
 */
package nyx.com.e3laniapplication.activities.details.posts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.AdPreviewGalleryViewAdapter;
import nyx.com.e3laniapplication.Adapters.CitiesAdapter;
import nyx.com.e3laniapplication.Adapters.ProductPropertiesAdapter;
import nyx.com.e3laniapplication.App;
import nyx.com.e3laniapplication.Models.City;
import nyx.com.e3laniapplication.Models.DelayedPost;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.activities.main.SimpleMainActivity;
import nyx.com.e3laniapplication.activities.main.TimeLineActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;

public class DelayedPostReview extends RootActivity {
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


        // The delete button exists in the shared layout, but only this screen shows it.
        findViewById(R.id.delayed_post_delete).setVisibility(View.VISIBLE);
        findViewById(R.id.delayed_post_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the stored post before leaving; the task is cleared, so the back button
                // cannot return to the deleted draft.
                SharedPrefManager.getInstance(DelayedPostReview.this).deleteDelayedPostPost();
                Toast.makeText(DelayedPostReview.this, R.string.posting_is_cancelled, Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(DelayedPostReview.this, TimeLineActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return;
            }
        });

        // Picture adding is hidden, and the saved pictures are carried over unchanged when the
        // post is saved again.
        findViewById(R.id.add_pics).setVisibility(View.GONE);

        Spinner spinner = (Spinner) findViewById(R.id.SpinnerTestOneActivity_spinner);
        // The city order here must match the spinner, because both the initial selection and the
        // saved city id are looked up by position.
        final ArrayList<City> cities = SharedPrefManager.getInstance(this).getCitiesV2();
        CitiesAdapter adapter = new CitiesAdapter(DelayedPostReview.this, cities);
        spinner.setAdapter(adapter);


        final DelayedPost delayedPost = SharedPrefManager.getInstance(this).readDelayedPost();
        if (delayedPost == null) {
            Toast.makeText(this, R.string.no_ads_yet, Toast.LENGTH_SHORT).show();
            // finish only schedules the close, so the remaining setup sits in the else branch and
            // is skipped.
            finish();
        } else {
            // The stored cover is a picture index kept as text ("0" for a post from
            // AdPreviewActivity) and becomes the gallery's selected position.
            AdPreviewGalleryViewAdapter.selectedPos = Integer.parseInt(delayedPost.getCover());
            String[] pics = delayedPost.getPics();
            // With no pictures, the gallery is left without an adapter.
            if (pics.length > 0) {
                ArrayList<String> arrayList = new ArrayList<>();
                for (int f = 0; f < pics.length; f++)
                    arrayList.add(pics[f]);

                AdPreviewGalleryViewAdapter adapter2 = new AdPreviewGalleryViewAdapter(this, arrayList, ((ImageView) findViewById(R.id.prev_pic)));
                RecyclerView recyclerView3 = findViewById(R.id.recyclerview3);
                // reverseLayout is true here, unlike on the preview screen, so the pictures are
                // laid out from the opposite end.
                recyclerView3.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true));
                recyclerView3.setAdapter(adapter2);
            }

            RecyclerView recyclerView = findViewById(R.id.recyclerview3_details);


            // With no break, the last city with a matching id wins; with no match, the first city
            // (position 0) stays selected.
            int cityPosition = 0;
            for (int f = 0; f < cities.size(); f++) {
                if (cities.get(f).getId().equals(delayedPost.getCity())) {
                    cityPosition = f;
                }

            }


            spinner.setSelection(cityPosition);

            // Attributes come from the stored post, not from Steppers, so the list shows exactly
            // what was saved.
            if (delayedPost.getAttributes() == null || delayedPost.getAttributes().size() <= 0) {
                recyclerView.setVisibility(View.GONE);
            } else {
                ProductPropertiesAdapter productPropertiesAdapter = new ProductPropertiesAdapter(delayedPost.getAttributes());
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                recyclerView.setAdapter(productPropertiesAdapter);
            }


            findViewById(R.id.prev_plans).setVisibility(View.GONE);
            findViewById(R.id.post_ad).setVisibility(View.VISIBLE);

            ((EditText) findViewById(R.id.ad_title)).setText(delayedPost.getTitle());
            ((EditText) findViewById(R.id.ad_address)).setText(delayedPost.getAddress());
            ((EditText) findViewById(R.id.ad_details)).setText(delayedPost.getDesc());
            ((EditText) findViewById(R.id.ad_phones)).setText(delayedPost.getPhone());
            ((EditText) findViewById(R.id.ad_price)).setText(delayedPost.getPrice());


            // Reads the edited fields back; only the title and the cover are checked here.
            findViewById(R.id.post_ad).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled first and re-enabled on each failed check, so repeated taps cannot
                    // save twice.
                    view.setEnabled(false);
                    String title = ((EditText) findViewById(R.id.ad_title)).getText().toString().trim();
                    if (title.equals("")) {
                        Toast.makeText(DelayedPostReview.this, R.string.enter_ad_title, Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                        return;
                    }


                    String description = ((EditText) findViewById(R.id.ad_details)).getText().toString().trim();


                    String price = ((EditText) findViewById(R.id.ad_price)).getText().toString().trim();

                    String phone = ((EditText) findViewById(R.id.ad_phones)).getText().toString().trim();


                    // The cover comes from the static selection that the gallery updates; -1 means
                    // no cover is chosen.
                    int res = AdPreviewGalleryViewAdapter.selectedPos;
                    if (res == -1) {
                        Toast.makeText(DelayedPostReview.this, R.string.select_ad_cover, Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                        return;
                    }


                    // City and cover come from the form, while market, pictures, attributes and
                    // category are carried over from the stored post; the ninth argument stays
                    // "-1", as in AdPreviewActivity.
                    DelayedPost out = new DelayedPost(title, description, price,
                            cities.get(spinner.getSelectedItemPosition()).getId(),
                            ((EditText) findViewById(R.id.ad_address)).getText().toString().trim(), res + "",
                            phone, delayedPost.getMarket(),
                            "-1",
                            delayedPost.getPics(), delayedPost.getAttributes(),
                            delayedPost.getCategory());

                    // Stores the edited copy through the same call AdPreviewActivity uses.
                    SharedPrefManager.getInstance(App.getAppContext()).saveDelayedPostPost(out);

                    Intent intent = new Intent(DelayedPostReview.this, SimpleMainActivity.class);
                    // Clearing the task removes this review screen from the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    return;

                }
            });

        }
    }
}
