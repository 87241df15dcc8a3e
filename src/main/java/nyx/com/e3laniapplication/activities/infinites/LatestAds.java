/*
 * Lists the newest ads in a list that grows as the user scrolls, optionally narrowed to one city.
 * fetchData builds the adapter and fills a city spinner, with an all-cities entry first and the
 * saved start city preselected, then starts the first load. loadMore hands off to fetchV2, which
 * posts the offset and the city, adds credentials for a logged-in user, and appends the parsed
 * ads. Picking a city resets the offset and the list and loads again, while the fetches counter
 * drops replies to any load but the latest.
 */
package nyx.com.e3laniapplication.activities.infinites;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import nyx.com.e3laniapplication.Adapters.CitiesAdapter;
import nyx.com.e3laniapplication.Adapters.RecyclerViewAdapterForAdsV2;
import nyx.com.e3laniapplication.Customes.EndlessScrollView;
import nyx.com.e3laniapplication.Customes.Utils;
import nyx.com.e3laniapplication.Models.City;
import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.BaseRecycleViewActivity;
import nyx.com.e3laniapplication.activities.details.posts.PostActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.BackgroundServices;
import nyx.com.e3laniapplication.helper.v2.PostAction;
import nyx.com.e3laniapplication.api.APIUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestAds extends BaseRecycleViewActivity {



    @Override
    public void setTitle() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }




    @Override
    public void fetchData() {
        setWindowTitle(getString(R.string.s_ads_latest_ads));
        details.setVisibility(View.GONE);

        adapter = new RecyclerViewAdapterForAdsV2(
                items,
                this,
                new LinkedList<>()
        ) {
            @Override
            public void imageClicked(int position, int id) {
                Intent newIntent = new Intent(context, PostActivity.class);
                // The clicked ad is looked up by position in items, and its full field travels as
                // the "post" extra.
                newIntent.putExtra("post", ((AdPreview)LatestAds.this.items.get(position)).full);
                context.startActivity(newIntent);
            }
        };

        mainRecylceView.setLayoutManager(new LinearLayoutManager(this));
        mainRecylceView.setAdapter(adapter);
        ((TextView)findViewById(R.id.loading_title)).setText("جاري تحميل الاعلانات");
        ((TextView)findViewById(R.id.loading_text)).setText("يتم تحميل اخر الاعلانات  مرتبة حسب التاريخ");

        final ArrayList<City> cities = SharedPrefManager.getInstance(this).getCitiesV2();
        // Index 0 is the all-cities entry with id "-1", the same value city_id starts with.
        cities.add(0, new City("-1",getString(R.string.all_cities)));
        Spinner cs = (Spinner) findViewById(R.id.profile_city_edit);
        cs.setAdapter(new CitiesAdapter(this, cities));
        cs.setVisibility(View.VISIBLE);
        // A saved start city becomes city_id and its spinner row is selected. If no row matches,
        // city_id still holds the saved id while the spinner keeps its default row.
        if (!SharedPrefManager.getInstance(this).readData(SharedPrefManager.KEY_USER_INIT_CITY).equals("")) {

            city_id = SharedPrefManager.getInstance(this).readData(SharedPrefManager.KEY_USER_INIT_CITY);
            for (int a = 0; a < cities.size(); a++) {
                if (cities.get(a).getId().equals(city_id)) {
                    // The selection is set without animation, before the listener is attached
                    // below.
                    cs.setSelection(a, false);
                    ((TextView)findViewById(R.id.loading_text)).setText("يتم تحميل اعلانات "+cities.get(a).getName()+" مرتبة حسب التاريخ");
                    break;
                }

            }}
        else
        {
            cs.setSelection(0, false);
        }
        cs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new city restarts paging: offset 0, the list emptied and redrawn, then a fresh
                // load that, once sent, makes any pending reply stale.
                city_id = cities.get(i).getId();
                current = 0;
                items.clear();
                ((TextView)findViewById(R.id.loading_text)).setText("يتم تحميل اعلانات "+cities.get(i).getName()+" مرتبة حسب التاريخ");
                adapter.notifyDataSetChanged();
                loadMore(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // This initial load runs alongside any load started by the spinner listener, if the
        // listener fires for the initial selection; only the later load's reply is shown.
        loadMore(0);


    }

    String city_id = "-1";
    /**
     * Counts the loads; only the reply to the latest one is shown, so a reply for a city the user
     * has left adds nothing.
     */
    int fetches = 0;

    public void fetchV2()
    {
        // Request parameters are fetch type latest, the offset from current and the city id;
        // user_id and token join only when SharedPrefManager reports a logged-in user.
        HashMap<String , String> params = new HashMap<>();
        params.put("fetch_type","latest");
        params.put("start","" + current);
        params.put("city","" + city_id);
        if(SharedPrefManager.getInstance(this).IsUserLoggedIn())
        {
            params.put("user_id", SharedPrefManager.getInstance(this).getUser().getUser_id());
            params.put("token", SharedPrefManager.getInstance(this).getUser().getToken());
        }
        // When offline, nothing is sent, and neither loadingFlag nor the spinner changes.
        if(!Utils.isOnline(this))
            return;
        loadingFlag = true;
        // Each load takes the next number, and the callback compares it with fetches when the
        // reply comes back.
        final int fetch = ++fetches;

        loading.setVisibility(View.VISIBLE);
        noItemsFound.setVisibility(View.GONE);
        Log.d("TIMLINECURR",""+current);
        BackgroundServices.getInstance(this).CallPost(APIUrl.SERVER + "api/public/api/ads/fetchAll" ,params, new PostAction() {
            @Override
            public void whenFinished(String response) {
                if (fetch != fetches)
                    return;
                loading.setVisibility(View.INVISIBLE);

                try{
                    // The reply is read as a res_body object holding an ads array, and each
                    // element becomes an AdPreview.
                    JSONObject json_res = new JSONObject(response);
                    JSONObject json_body = json_res.getJSONObject("res_body");
                    JSONArray ads = json_body.getJSONArray("ads");

                    for(int i=0;i< ads.length();i++)
                    {
                        items.add(new AdPreview(ads.getJSONObject(i)));
                    }

                    adapter.notifyDataSetChanged();
                    // The offset advances by 10 for each parsed reply, even if the array was
                    // shorter. loadingFlag clears so that scrolling may page again.
                    current = current + 10;
                    loadingFlag = false;

                    // For an empty city, the description and the not-found text both show the
                    // no-ads message.
                    if(items.size() == 0)
                    {
                        setDescription(getString(R.string.no_ads_in_city_found));
                        noItemsFound.setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.not_found_text)).setText(R.string.no_ads_in_city_found);
                    }


                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The retry count is ignored; every call goes straight to fetchV2, which makes a single
     * attempt.
     */
    @Override
    public void loadMore(int a) {
        fetchV2();
    }

    @Override
    public void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldx, int oldy) {

        if(y > 400)
        {
            fab.show();
        }
        else
        {
            fab.hide();
        }
        if (items.size() >=max)
        {
            return;
        }
        // A page loads only when the content's bottom lines up exactly with the visible bottom
        // (diff 0) and no load is flagged.
        View contentView = scrollView.getChildAt(scrollView.getChildCount()-1);
        int diff = (contentView.getBottom()-(scrollView.getHeight() + scrollView.getScrollY()));

        if (!loadingFlag && diff == 0)
        {
            // reached the bottom: load the next page
            loadMore(0);

        }

    }
}
