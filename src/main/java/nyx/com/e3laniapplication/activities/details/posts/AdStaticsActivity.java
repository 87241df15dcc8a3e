/*
 * Shows a post's view statistics. onCreate takes the post id from the "id" extra, and get_data
 * posts it to the stats endpoint through BackgroundServices. When the reply arrives, the callback
 * replaces the loading view with the body. It draws the "statistics" numbers as a line chart and
 * lists the "views_statics" entries as name and percentage rows, reusing ProductPropertiesAdapter.
 */
package nyx.com.e3laniapplication.activities.details.posts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nyx.com.e3laniapplication.Adapters.ProductPropertiesAdapter;
import nyx.com.e3laniapplication.Models.AdAttributeNoTransit;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.helper.v2.BackgroundServices;
import nyx.com.e3laniapplication.helper.v2.PostAction;
import nyx.com.e3laniapplication.api.APIUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdStaticsActivity extends Activity {

    void get_data(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("post_id", id);

        // Sends post_id as a POST parameter. All screen filling happens in whenFinished, which
        // expects the reply as JSON text holding a res_body object.
        BackgroundServices.getInstance(AdStaticsActivity.this).CallPost(APIUrl.SERVER + "api/public/api/ads/stat", params, new PostAction() {
            @Override
            public void whenFinished(String result) throws JSONException {
                findViewById(R.id.loading).setVisibility(View.GONE);
                findViewById(R.id.body).setVisibility(View.VISIBLE);

                JSONObject jsonObject = new JSONObject(result).getJSONObject("res_body");
                JSONArray jsonArray = jsonObject.getJSONArray("statistics");


                LineChart chart = (LineChart) findViewById(R.id.chart);

                List<Entry> entries = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Points are numbered from 1, so the first value sits at x = 1 and a
                    // seven-value array spans x = 1 to 7.
                    entries.add(new Entry(i + 1, jsonArray.getInt(i)));
                }

                LineDataSet dataSet = new LineDataSet(entries, "مشاهدات الاعلان خلال الاسبوع الماضي"); // add entries to dataset
                dataSet.setColor(getResources().getColor(R.color.colorOrange));
                LineData lineData = new LineData(dataSet);
                chart.setData(lineData);
                chart.invalidate(); // refresh


                RecyclerView stats_list = (RecyclerView) findViewById(R.id.stats_list);

                ArrayList<AdAttributeNoTransit> toReturn = new ArrayList<>();
                JSONArray jsonArray1 = jsonObject.getJSONArray("views_statics");
                for (int i = 0; i < jsonArray1.length(); i++) {
                    // Each row gets its index as id and its value rounded to two decimals with a
                    // percent sign, so 37.5 shows as "37.50%".
                    toReturn.add(new AdAttributeNoTransit(i + "", jsonArray1.getJSONObject(i).getString("name"), String.format("%.2f", jsonArray1.getJSONObject(i).getDouble("value")) + "%"));
                }


                ProductPropertiesAdapter adapter = new ProductPropertiesAdapter(toReturn);
                stats_list.setLayoutManager(new LinearLayoutManager(AdStaticsActivity.this));
                // A fresh divider is added on every reply, because this list is only filled here.
                stats_list.addItemDecoration(new DividerItemDecoration(AdStaticsActivity.this, DividerItemDecoration.VERTICAL));
                stats_list.setAdapter(adapter);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_statics);

        String intent_id = getIntent().getStringExtra("id");
        get_data(intent_id);

    }
}
