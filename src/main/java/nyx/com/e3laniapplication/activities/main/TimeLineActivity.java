/*
 * Acts as an entry point that immediately opens SimpleMainActivity and sets no layout of its own.
 * Its other members implement a paged feed of ads. onScrollChanged shows the floating button past
 * 400 px and calls fetchV2 at the bottom. fetchV2 posts to ads/fetchAll with the city and a start
 * offset. updatingNow allows one request at a time, current advances by 10 per parsed page, and
 * back must be pressed twice within 2 seconds to leave.
 */
package nyx.com.e3laniapplication.activities.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

import nyx.com.e3laniapplication.Customes.EndlessScrollListener;
import nyx.com.e3laniapplication.Customes.EndlessScrollView;
import nyx.com.e3laniapplication.Customes.Utils;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.BackgroundServices;
import nyx.com.e3laniapplication.helper.v2.PostAction;
import nyx.com.e3laniapplication.api.APIUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeLineActivity extends RootActivity implements EndlessScrollListener {





    FloatingActionButton fab;
    SwipeRefreshLayout mSwipeRefreshLayout;
    EndlessScrollView scrollView;
    ProgressBar loadingCicrcle;
    private static final String TAG = "TimeLineActivity";

    /**
     * Guards against overlapping requests. It is cleared when fetchV2 finds the device offline,
     * when a response arrives, and when initBC2's task completes.
     */
    boolean updatingNow = false;

    boolean doubleBackToExitPressedOnce = false;
    boolean isOnTop = true;

    boolean loadingFlag = false;

    /**
     * Offset sent as start. It moves by 10 only when a response contains res_body.ads, so a failed
     * parse repeats the same page on the next fetch.
     */
    int current = 0;
    int rem = 99999;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Starts SimpleMainActivity before super.onCreate; this activity is not finished, so it
        // stays beneath it in the back stack.
        startActivity(new Intent(this, SimpleMainActivity.class));

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;

        // No layout is set here, so there may be no list to scroll.
        if (scrollView != null)
            scrollView.smoothScrollTo(0, 0);
        // When offline, the reset below is never scheduled, so doubleBackToExitPressedOnce stays
        // true and the next back press exits.
        if (!Utils.isOnline(this))
            return;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A second press more than 2000 ms after the first is treated as a new first
                // press.
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }







    @Override
    public void onScrollChanged(EndlessScrollView scrollView, int l, int t, int oldl, int oldt) {


        if (t > 400)
            fab.show();
        else
            fab.hide();


        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

        // diff is zero when the last child's bottom meets the viewport's bottom: a bottom of 2000,
        // a height of 800 and a scrollY of 1200 give 0, which triggers fetchV2.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        // reached the bottom: load the next page
        if (diff == 0) {
            fetchV2();
        }

        if (t == 0)
            isOnTop = true;
        else
            isOnTop = false;

        Log.d("SCSTAT", isOnTop + "");

    }

    @Override
    protected void onResume() {


        super.onResume();
    }



    public void fetchV2() {

        if (updatingNow)
            return;

        updatingNow = true;

        HashMap<String, String> map = new HashMap<>();
        map.put("fetch_type", "latest");

        if (SharedPrefManager.getInstance(this).IsUserLoggedIn()) {
            map.put("city_id", SharedPrefManager.getInstance(this).getUser().getCity_id());
        } else {
            map.put("city_id", "-1");
        }

        map.put("start", current + "");


        // The online check comes after the request is marked in progress, so the guard is cleared
        // here to let a later scroll retry.
        if (!Utils.isOnline(this)) {
            updatingNow = false;
            return;
        }

        loadingFlag = true;

        loadingCicrcle.setVisibility(View.VISIBLE);

        findViewById(R.id.no_ads_currently).setVisibility(View.GONE);

        String url = APIUrl.SERVER + "api/public/api/ads/fetchAll";

        Log.d("TIMLINECURR", "" + current);

        BackgroundServices.getInstance(this).CallPost(url, map, new PostAction() {
            @Override
            public void whenFinished(String res) {


                loadingCicrcle.setVisibility(View.INVISIBLE);

                updatingNow = false;

                try {
                    JSONObject j = new JSONObject(res);
                    final JSONObject body = j.getJSONObject("res_body");
                    JSONArray posts = body.getJSONArray("ads");

                    // A response without res_body or ads throws before this line, leaving current
                    // and loadingFlag unchanged.
                    current += 10;
                    loadingFlag = false;


                } catch (JSONException e) {

                    Log.e("GAGA", e.getMessage());

                    e.printStackTrace();
                }


            }
        });


    }


    private void initBC2() {


        // doInBackground does no work and returns an empty string. onPostExecute, which runs on
        // the main thread, then at once clears updatingNow and hides the global_load view.
        class CostumTask extends AsyncTask<String, Void, String> {

            CostumTask() {

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                updatingNow = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        findViewById(R.id.global_load).setVisibility(View.GONE);

                    }
                });


            }

            @Override
            protected String doInBackground(String... params) {


                return "";
            }
        }

        CostumTask costumTask = new CostumTask();
        costumTask.execute();

    }

}
