/*
 * Shows a market's statistics, taken from the market of the hosting MarketControlPanel, as a
 * string array and a list of attributes. Entries 3 to 9 of the array feed a seven-point line
 * chart, entries 0 to 2 fill three labels, and the attributes fill a vertical list with dividers.
 * All setup runs in onCreateView inside one try block. A wrong host type, an array with fewer than
 * ten entries or non-numeric text stops the setup at that point. The inflated view is still
 * returned.
 */
package nyx.com.e3laniapplication.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

import nyx.com.e3laniapplication.Adapters.ProductPropertiesAdapter;
import nyx.com.e3laniapplication.Models.AdAttributeNoTransit;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.details.market.MarketControlPanel;

public class MarketStatisticsFragment extends Fragment {


    public MarketStatisticsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_market_statistics, container, false);
        try {
            String[] stats = ((MarketControlPanel) getActivity()).market.getStatistics();


            LineChart chart = root.findViewById(R.id.chart);


            // entries 3..9 hold the views per day of the week
            List<Entry> entries = new ArrayList<Entry>();
            // The x values run from 1 to 7 against stats[3] to stats[9], and each parseInt throws
            // on non-numeric text.
            entries.add(new Entry(1, Integer.parseInt(stats[3])));
            entries.add(new Entry(2, Integer.parseInt(stats[4])));
            entries.add(new Entry(3, Integer.parseInt(stats[5])));
            entries.add(new Entry(4, Integer.parseInt(stats[6])));
            entries.add(new Entry(5, Integer.parseInt(stats[7])));
            entries.add(new Entry(6, Integer.parseInt(stats[8])));
            entries.add(new Entry(7, Integer.parseInt(stats[9])));
            LineDataSet dataSet = new LineDataSet(entries, getString(R.string.market_viesws_in_week));
            dataSet.setColor(getResources().getColor(R.color.colorOrange));
            LineData lineData = new LineData(dataSet);
            chart.setData(lineData);
            // invalidate makes the chart redraw with the new data set.
            chart.invalidate();


            ((TextView) root.findViewById(R.id.statistics_views_count)).setText(stats[0]);
            ((TextView) root.findViewById(R.id.statistics_num_featuered)).setText(stats[1]);
            ((TextView) root.findViewById(R.id.statistics_avg_rating)).setText(stats[2]);


                            RecyclerView recyclerView = root.findViewById(R.id.stats_list);
                    // The attributes come from the same market object as the statistics.
                    ArrayList<AdAttributeNoTransit> posts = ((MarketControlPanel) getActivity()).market.getAtts();

                    ProductPropertiesAdapter adapter = new ProductPropertiesAdapter(posts);


                    recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
                    // Puts a divider line between the vertical rows.
                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                            LinearLayoutManager.VERTICAL));

                    recyclerView.setAdapter(adapter);


        }catch (Exception e){



        }

        // The root is returned whether or not the try block finished.
        return root;
    }

}
