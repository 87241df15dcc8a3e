/*
 * Lets the signed-in user edit one ad, which arrives as a serialized FullPostForEditing in the
 * "post" extra. Each text field has a save button that sends one action code and the trimmed value
 * to the server. Plan choice, republishing, deletion and adding photos have their own buttons and
 * calls. All network actions share the isUpdating flag, so only one request runs at a time and a
 * second tap just shows a wait message. Each request disables its button, enables it again on
 * response or failure, and treats a non-null token in the reply as success.
 */
package nyx.com.e3laniapplication.activities.edits;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.PlansSpinnerAdapter;
import nyx.com.e3laniapplication.Adapters.ProductGalleryEditorViewAdapter;
import nyx.com.e3laniapplication.Adapters.ProductPropertiesEditorAdapter;
import nyx.com.e3laniapplication.Models.RetrofitModels.CustomPlan;
import nyx.com.e3laniapplication.Models.RetrofitModels.FullPostForEditing;
import nyx.com.e3laniapplication.Models.RetrofitModels.ResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.activities.infinites.MyAds;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Screen for editing an ad. Its state is the post being edited, the in-flight flag and the last
 * list of photo paths returned by the image selector.
 */
public class AdEditActivity extends RootActivity {

    /**
     * Set once in onCreate from the intent extra. Every listener and request reads its id from
     * here, and both adapters receive it. Its plans list is changed in place: a placeholder plan
     * is inserted at index 0.
     */
    public FullPostForEditing post;
    /**
     * Codes used to edit posts
     */
    public static String CHANGE_TITLE_CODE = "1";
    /**
     * The action values below are sent as plain strings. Codes 1 to 5 and 11 go through
     * editPostSingleValues, code 6 through editPostAttribute, and codes 9 and 12 through the
     * deleteAd service call.
     */
    public static String CHANGE_DETAILS_CODE = "2";
    public static String CHANGE_PRICE_CODE = "3";
    public static String CHANGE_ADDRESS_CODE = "4";
    public static String CHANGE_PHONE_CODE = "5";
    public static String CHANGE_ATTRIBUTE_CODE = "6";

    public static String CHANGE_MEDIA_CODE_DELETE = "7";
    public static String CHANGE_MEDIA_CODE_FEATURE = "8";
    public static String DELETE_AD_PREMEMNTLY_CODE = "9";
    public static String UPLOAD_MORE_PHOTOS = "10";
    public static String SAVE_NEW_PLAN = "11";
    public static String REPUBLISH_AD = "12";

    /**
     * Tags the image selector launch, so onActivityResult handles only that result.
     */
    private static final int REQUEST_CODE = 123;
    /**
     * Replaced by the selector's result list. It starts empty so it is never null before the first
     * pick.
     */
    private ArrayList<String> mResults = new ArrayList<>();


    /**
     * Handles a result only when it comes back from the image selector with RESULT_OK; a cancelled
     * pick does nothing. The selected paths are copied into an array and passed, with the post id,
     * to GlobalLoading. This screen then closes, so the edited ad is reopened only through
     * whatever that activity does next.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                mResults = data.getStringArrayListExtra("selector_results");
                // The intent gets a String array rather than the ArrayList. For example, three
                // selected paths become an array of length 3 in the same order.
                String[] paths = new String[mResults.size()];
                for (int i = 0; i < mResults.size(); i++) {
                    paths[i] = mResults.get(i);
                }
                Intent i = new Intent(this, GlobalLoading.class);
                i.putExtra("w", 5);
                i.putExtra("pics", paths);
                i.putExtra("post_id", post.getId());
                startActivity(i);
                // Closing here keeps the user from returning to a stale gallery with Back while
                // the upload runs.
                finish();
            }
        }
    }

    /**
     * Wires one editable field. It fills the editor with the current value and gives the button a
     * listener that validates the trimmed text, then sends it under the given code. The editor,
     * code and message are captured by the listener, so each button stays bound to its own field.
     */
    public void initController(Button btn, EditText edt, String code, String empty_message, String text) {
        edt.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = edt.getText().toString().trim();
                // Whitespace-only input trims to an empty string. It is refused with the field's
                // own message and focus goes back to the editor, so nothing is sent.
                if (value.equals("")) {
                    Toast.makeText(AdEditActivity.this, empty_message, Toast.LENGTH_SHORT).show();
                    edt.requestFocus();
                    return;
                }
                // Only titles have a word limit. The text is split on single spaces, so "a b c d e
                // f g" gives 7 parts and is refused, while six words pass.
                if (code.equals(CHANGE_TITLE_CODE)) {
                    if (value.split(" ").length > 6) {
                        Toast.makeText(AdEditActivity.this, R.string.title_limit_exceeded, Toast.LENGTH_SHORT).show();
                        view.setEnabled(true);
                        return;
                    }
                }
                // Hides the keyboard before the request starts, so the toast with the server reply
                // is not covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                // The button is passed along so updateSingleValue can disable it while the request
                // is in flight.
                updateSingleValue(code, value, post.getId(), btn);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set. Every later step up to the properties list calls methods
        // on it, so the activity needs this extra to start.
        post = (FullPostForEditing) getIntent().getSerializableExtra("post");

        setContentView(R.layout.activity_ad_edit);

        final Spinner spinner;
        spinner = findViewById(R.id.ad_selected_plan);
        // A placeholder plan with id "-1" is put first, so the spinner opens on it. The save
        // handler below refuses that entry, which makes the user actually pick a plan.
        post.getPlans().add(0, new CustomPlan("-1", "0", "0"));
        spinner.setAdapter(new PlansSpinnerAdapter(this, post.getPlans()));
        Button savePlan = findViewById(R.id.save_plan);
        savePlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the id from the same list the adapter shows, so the spinner position maps
                // straight to the plan. For example, position 0 is always the placeholder.
                String s = post.getPlans().get(spinner.getSelectedItemPosition()).getId();
                // An empty id and the placeholder inserted above, id "-1", are refused here.
                if (s.equals("") || s.equals("-1")) {
                    Toast.makeText(AdEditActivity.this, R.string.select_ad_plan, Toast.LENGTH_SHORT).show();
                    spinner.requestFocus();
                    return;
                }
                // The clicked view is the save button itself; it is cast so it can be disabled
                // during the request.
                updateSingleValue(SAVE_NEW_PLAN, s, post.getId(), (Button) view);
            }
        });


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar becomes the action bar with its title hidden and the home button off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        /**
         * Update Title
         */
        final EditText title_editor;
        Button title_btn = findViewById(R.id.save_title);
        title_editor = findViewById(R.id.ad_title);

        // The Arabic string is the toast text shown when the title is left empty; the same pattern
        // repeats for details, price, phone and address.
        initController(title_btn, title_editor, CHANGE_TITLE_CODE, "أدخل اسم الاعلان من فضلك..", post.getTitle());

        /**
         * update post details
         */
        final EditText details_editor = findViewById(R.id.ad_details);
        Button details_btn = findViewById(R.id.save_details);

        initController(details_btn, details_editor, CHANGE_DETAILS_CODE, "أدخل وصف الاعلان من فضلك..", post.getDetails());

        /**
         * update price details
         */
        final EditText price_editor = findViewById(R.id.ad_price);
        Button price_btn = findViewById(R.id.save_price);

        initController(price_btn, price_editor, CHANGE_PRICE_CODE, "أدخل سعر الاعلان من فضلك..", post.getPrice());


        /**
         * update phone details
         */
        final EditText phone_editor = findViewById(R.id.ad_phone);
        Button phone_btn = findViewById(R.id.save_phone);

        initController(phone_btn, phone_editor, CHANGE_PHONE_CODE, "أدخل رقم هاتف الاعلان من فضلك..", post.getPhone());

        /**
         * update address details
         */
        final EditText address_editor = findViewById(R.id.ad_address);
        Button address_btn = findViewById(R.id.save_address);

        initController(address_btn, address_editor, CHANGE_ADDRESS_CODE, "أدخل عنوان الاعلان من فضلك..", post.getAddress());

        /**
         * delete this ad
         */
        final Button delBtn = findViewById(R.id.delete_ad);
        // Deletion first asks for confirmation in a dialog. Only the positive button calls
        // deleteAd, and the negative button simply closes the dialog.
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(AdEditActivity.this)
                        .setTitle(R.string.deleting_post)
                        .setMessage(R.string.delete_confirm)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteAd(delBtn);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        Button re = findViewById(R.id.republish_ad);
        // Republishing starts right away, with no confirmation step.
        re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                republishAd((Button) view);
            }
        });

        /**
         * Upload more photos
         */
        Button addMoreMedia = findViewById(R.id.upload_moe_pics);
        addMoreMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An ad holds at most 20 photos, so the selector's limit is what is left. For
                // example, 17 existing photos allow 3 more; at 20 or above only a toast is shown.
                int max = 20 - post.getPics().size();
                if (max <= 0) {
                    Toast.makeText(AdEditActivity.this, getString(R.string.u_cant_upload_more_than) + " " + 20 + " " + getString(R.string.photos), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(AdEditActivity.this, ImagesSelectorActivity.class);
                    // max number of images to be selected
                    intent.putExtra("selector_max_image_number", max);
                    // min size of image which will be shown; to filter tiny images (mainly icons)
                    intent.putExtra("selector_min_image_size", 100000);
                    // show camera or not
                    intent.putExtra("selector_show_camera", true);
                    // The chosen paths come back through onActivityResult under REQUEST_CODE.
                    startActivityForResult(intent, REQUEST_CODE);
                }
            }
        });
        /**
         * Initialize recycler view for properties
         */
        RecyclerView recyclerPropertiesView = findViewById(R.id.recyclerview3_details);
        // The properties list is hidden when the post has no attributes. Otherwise its adapter
        // gets the attributes and this activity.
        if (post == null || post.getAttributes() == null || post.getAttributes().size() <= 0) {
            recyclerPropertiesView.setVisibility(View.GONE);
        } else {
            ProductPropertiesEditorAdapter productPropertiesAdapter = new ProductPropertiesEditorAdapter(post.getAttributes(), this);
            recyclerPropertiesView.setLayoutManager(new LinearLayoutManager(this));
            recyclerPropertiesView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

            recyclerPropertiesView.setAdapter(productPropertiesAdapter);
        }

        /**
         * Initialize recycler view for delete images
         */
        ProductGalleryEditorViewAdapter productGalleryViewAdapter = new ProductGalleryEditorViewAdapter(this, post);

        RecyclerView recyclerView = findViewById(R.id.recyclerview3);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        recyclerView.setAdapter(productGalleryViewAdapter);
    }

    /**
     * Shared by all four request methods. It is set before a call is queued and cleared in both
     * callbacks. Retrofit on Android delivers callbacks on the main thread, the same thread as the
     * clicks, so reads and writes do not overlap.
     */
    public boolean isUpdating = false;


    /**
     * Sends DELETE_AD_PREMEMNTLY_CODE with the post id and the stored user's id and token. On
     * success it opens MyAds and closes this screen.
     */
    public void deleteAd(final Button b) {
        if (isUpdating) {
            Toast.makeText(AdEditActivity.this, R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        isUpdating = true;
        b.setEnabled(false);
        ConnectionUtils.getServiceInstance().deleteAd(post.getId(), SharedPrefManager.getInstance(AdEditActivity.this).getUser().getUser_id(), SharedPrefManager.getInstance(AdEditActivity.this).getUser().getToken(),DELETE_AD_PREMEMNTLY_CODE)
                .enqueue(new Callback<ResultWithToken>() {
                    @Override
                    public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {

                        // The flag and button are reset before the body is checked, so every
                        // outcome frees the screen for another action.
                        isUpdating = false;
                        b.setEnabled(true);
                        // An error status brings no body and goes the way of a failed call.
                        if (response.body() == null) {
                            // Calling onFailure directly reuses its reset and toast. Retrofit's
                            // HttpException message carries the HTTP status code and message, for
                            // example "HTTP 500 Internal Server Error".
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        // A non-null token marks success.
                        if (response.body().getToken() != null) {
                            Toast.makeText(AdEditActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(AdEditActivity.this, MyAds.class);
                            startActivity(intent);
                            // Finishing here means Back does not return to the edit screen of an
                            // ad that is now gone.
                            finish();
                        } else {
                            Toast.makeText(AdEditActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultWithToken> call, Throwable t) {
                        isUpdating = false;
                        b.setEnabled(true);
                        Toast.makeText(AdEditActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();

                    }
                });
    }
    /**
     * Uses the same deleteAd service call as deleteAd, but with the REPUBLISH_AD code. On success
     * the user stays on this screen and only sees the server's message.
     */
    public void republishAd(final Button b) {
        if (isUpdating) {
            Toast.makeText(AdEditActivity.this, R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        isUpdating = true;
        b.setEnabled(false);
        ConnectionUtils.getServiceInstance().deleteAd(post.getId(), SharedPrefManager.getInstance(AdEditActivity.this).getUser().getUser_id(), SharedPrefManager.getInstance(AdEditActivity.this).getUser().getToken(),REPUBLISH_AD)
                .enqueue(new Callback<ResultWithToken>() {
                    @Override
                    public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {

                        isUpdating = false;
                        b.setEnabled(true);
                        // An error status brings no body and goes the way of a failed call.
                        if (response.body() == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        // Both branches show the server message. The token only separates success
                        // from a refused action, and nothing else on screen changes.
                        if (response.body().getToken() != null) {
                            Toast.makeText(AdEditActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(AdEditActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultWithToken> call, Throwable t) {
                        isUpdating = false;
                        b.setEnabled(true);
                        Toast.makeText(AdEditActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();

                    }
                });
    }

    /**
     * Generic single-field update, used by the text field controllers and by plan saving. The
     * action is one of the codes above, and the stored user's id and token are sent with each
     * call. The form keeps what the user typed whether the server accepts it or not.
     */
    public void updateSingleValue(String action, String newVal, String
            post_id, final Button b) {
        if (isUpdating) {
            Toast.makeText(AdEditActivity.this, R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        isUpdating = true;
        b.setEnabled(false);
        ConnectionUtils.getServiceInstance().editPostSingleValues(post_id, SharedPrefManager.getInstance(AdEditActivity.this).getUser().getUser_id(), SharedPrefManager.getInstance(AdEditActivity.this).getUser().getToken(), action, newVal)
                .enqueue(new Callback<ResultWithToken>() {
                    @Override
                    public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {

                        isUpdating = false;
                        b.setEnabled(true);
                        // An error status brings no body and goes the way of a failed call.
                        if (response.body() == null) {
                            // A reply without a body is routed to onFailure, so its status appears
                            // in a long toast.
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        if (response.body().getToken() != null) {
                            Toast.makeText(AdEditActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(AdEditActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultWithToken> call, Throwable t) {
                        isUpdating = false;
                        b.setEnabled(true);
                        Toast.makeText(AdEditActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();

                    }
                });
    }

    /**
     * Updates one ad attribute. It sends CHANGE_ATTRIBUTE_CODE, the attribute id and the new
     * value, with the same guard, button handling and reply handling as updateSingleValue.
     */
    public void updateAttribute(String val, String attribute_id, String post_id, final Button b) {
        if (isUpdating) {
            Toast.makeText(AdEditActivity.this, R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        isUpdating = true;
        b.setEnabled(false);
        ConnectionUtils.getServiceInstance().editPostAttribute(post_id, SharedPrefManager.getInstance(AdEditActivity.this).getUser().getUser_id(), SharedPrefManager.getInstance(AdEditActivity.this).getUser().getToken(), CHANGE_ATTRIBUTE_CODE, attribute_id, val)
                .enqueue(new Callback<ResultWithToken>() {
                    @Override
                    public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {

                        isUpdating = false;
                        b.setEnabled(true);
                        // An error status brings no body and goes the way of a failed call.
                        if (response.body() == null) {
                            // As in the other requests, a missing body is turned into an
                            // HttpException and handled as a failure.
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        if (response.body().getToken() != null) {
                            Toast.makeText(AdEditActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(AdEditActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultWithToken> call, Throwable t) {
                        isUpdating = false;
                        b.setEnabled(true);
                        Toast.makeText(AdEditActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();

                    }
                });
    }
}
