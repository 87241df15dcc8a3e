/*
 * Final step of creating a market. The user fills in the title, details, contacts and address,
 * picks a city from the saved city list, and taps one of the plans loaded from the server. The
 * plan adapter's doTask callback checks the form, then calls create with the plan's result string
 * and the "cat_id" extra. create hides the keyboard, shows the loader and posts the market,
 * retrying on failure; on success it opens MyMarkets as a fresh task. The tapped plan view stays
 * disabled while its submission is running, and each path that rejects or gives up enables it
 * again.
 */
package nyx.com.e3laniapplication.activities.details.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Adapters.CitiesAdapter;
import nyx.com.e3laniapplication.Adapters.MarketPlansAdapter;
import nyx.com.e3laniapplication.Customes.Utils;
import nyx.com.e3laniapplication.Models.MarketPlan;
import nyx.com.e3laniapplication.Models.RetrofitModels.ResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.activities.external.WebViewActivity;
import nyx.com.e3laniapplication.activities.infinites.MyMarkets;
import nyx.com.e3laniapplication.helper.PostActionView;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.BackgroundServices;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;
import nyx.com.e3laniapplication.helper.v2.PostAction;
import nyx.com.e3laniapplication.api.APIUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class MarketFinalization extends RootActivity {
    /**
     * Shared by onCreate's plan fetch and every attempt of create, which shows it at the start and
     * hides it on every rejection or final failure.
     */
    ProgressBar loading;

    @Override
    protected void onPause() {
        super.onPause();
        // Whenever the screen pauses, the keyboard is dismissed from all four text fields.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.market_title)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.market_details)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.market_contacts)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.market_address)).getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_finalization);
        //toolbar stuffs
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        //home logic
        final String cat_id = getIntent().getStringExtra("cat_id");
        loading = findViewById(R.id.loading_bar);
        final Spinner spinner_ac = findViewById(R.id.SpinnerTestOneActivity_spinner);
        // The spinner is built from the same getCitiesV2 list that doTask indexes later, so a
        // spinner position maps straight to a city.
        CitiesAdapter adapter = new CitiesAdapter(this, SharedPrefManager.getInstance(this).getCitiesV2());
        spinner_ac.setAdapter(adapter);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        // Starts empty. The plan fetch below appends to this list in place and then calls
        // notifyDataSetChanged on the adapter built from it.
        final ArrayList<MarketPlan> plans = new ArrayList<>();
        final MarketPlansAdapter mAdapter = new MarketPlansAdapter(plans, MarketFinalization.this, new PostActionView() {
            @Override
            public void doTask(String result, final View v) {
                // Disabled first, so repeated taps on the same plan cannot start a second
                // submission while the checks or the request are running.
                v.setEnabled(false);
                if (Utils.isOnline(getApplicationContext())) {
                    String title = ((EditText) findViewById(R.id.market_title)).getText().toString();
                    String details = ((EditText) findViewById(R.id.market_details)).getText().toString();
                    String contacts = ((EditText) findViewById(R.id.market_contacts)).getText().toString();
                    String addreess = ((EditText) findViewById(R.id.market_address)).getText().toString();
                    // Checks run in order (title, details, contacts, terms box) and stop at the
                    // first failure. The address is never checked and may be empty.
                    if (title.trim().equals("")) {
                        Toast.makeText(MarketFinalization.this, R.string.enter_market_name, Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                        return;
                    }
                    if (details.trim().equals("")) {
                        Toast.makeText(MarketFinalization.this, R.string.pleae_enter_market_desc, Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                        return;
                    }
                    if (contacts.trim().equals("")) {
                        Toast.makeText(MarketFinalization.this, R.string.please_enter_publisher_ohone, Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                        return;
                    }

                    if (!((CheckBox) findViewById(R.id.agree_checkbox)).isChecked()) {
                        Toast.makeText(MarketFinalization.this, R.string.u_have_to_agree_terms, Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                        return;
                    }
                    // The city id comes from the spinner position. For example, position 2 sends
                    // the id of the third city in the saved list. The first attempt count is 0.
                    create(v, title, details, cat_id, result, contacts, SharedPrefManager.getInstance(MarketFinalization.this).getCitiesV2().get(spinner_ac.getSelectedItemPosition()).getId(), 0, addreess);
                } else {
                    Toast.makeText(MarketFinalization.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    v.setEnabled(true);
                }

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mAdapter);


        // Expects a JSON object whose "res_body" array holds one object per plan, each turned into
        // a MarketPlan.
        BackgroundServices.getInstance(this).CallGet(APIUrl.SERVER + "api/public/api/v3/app/init?query=market_plans", new PostAction() {
            @Override
            public void whenFinished(String result) throws JSONException {
                JSONObject main = new JSONObject(result);
                JSONArray jsonArray = main.getJSONArray("res_body");
                for (int i = 0; i < jsonArray.length(); i++) {
                    plans.add(new MarketPlan(jsonArray.getJSONObject(i)));
                }
                mAdapter.notifyDataSetChanged();
                // The loading bar is hidden only after the plans have arrived and been shown.
                findViewById(R.id.loading_bar).setVisibility(View.INVISIBLE);
            }
        });
        findViewById(R.id.go_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                // The terms page is opened with the saved language as its lang parameter.
                i.putExtra("website_address", APIUrl.SERVER + "w/info.php?t=terms&lang=" + SharedPrefManager.getInstance(MarketFinalization.this).getSavedLanguage());
                startActivity(i);
            }
        });
    }

    /**
     * Submits the market with the stored user id and token. A network failure or an error status
     * retries until attempts reaches 10, and only then re-enables the button and shows the error.
     */
    public void create(final View v, String title, String details, String cat, String plan, String contacts, final String city_id, final int attempts, String address) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.market_title)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.market_details)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.market_contacts)).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.market_address)).getWindowToken(), 0);
        // Shown again on every attempt, including retries.
        loading.setVisibility(View.VISIBLE);
        // The stored user's id and token travel with the market fields on each attempt.
        ConnectionUtils.getServiceInstance().createMarket(title, details, cat, plan, contacts, SharedPrefManager.getInstance(this).getUser().getUser_id(), SharedPrefManager.getInstance(this).getUser().getToken(), city_id, address).enqueue(new Callback<ResultWithToken>() {
            @Override
            public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    // Sends an empty body to onFailure, so an error status uses up one of the ten
                    // retries just like a network failure.
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A null token is treated as a rejection, and a non-success status with a token
                // as a refusal; both show the server's message and enable the button again.
                if (response.body().getToken() != null) {
                    // The status must be present whenever a token is returned, since it is
                    // compared without a null check.
                    if (response.body().getStatus().equals("success")) {
                        Intent i = new Intent(MarketFinalization.this, MyMarkets.class);
                        // Clearing the task means Back from MyMarkets does not return to this
                        // form.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else {
                        Toast.makeText(MarketFinalization.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                        loading.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Toast.makeText(MarketFinalization.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    v.setEnabled(true);
                    loading.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ResultWithToken> call, Throwable t) {
                if (attempts < 10) {
                    // Each retry repeats the same arguments with attempts + 1, starting at once.
                    // Attempts 0 through 10 allow eleven calls before giving up.
                    create(v, title, details, cat, plan, contacts, city_id, attempts + 1, address);
                } else {
                    v.setEnabled(true);
                    loading.setVisibility(View.INVISIBLE);
                    // Only after the last retry does the user see anything, namely the failure's
                    // message.
                    Toast.makeText(MarketFinalization.this, t.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
