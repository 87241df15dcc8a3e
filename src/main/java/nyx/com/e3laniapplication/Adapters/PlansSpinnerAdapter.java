/*
 * Shows subscription plans in a spinner, with row 0 fixed as a "no featuring" choice and every
 * later row describing a CustomPlan by its days and price. The activity is kept so getView can
 * look up localized strings, and rows are recycled through a ListContent tag.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.RetrofitModels.CustomPlan;
import nyx.com.e3laniapplication.R;

public class PlansSpinnerAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    ArrayList<CustomPlan> cities;
    Activity activity;

    public PlansSpinnerAdapter(Activity context, ArrayList<CustomPlan> cities ) {
        mInflater = LayoutInflater.from(context);

        this.cities = cities;
        this.activity=context;
    }

    public int getCount() {
        // A null list gives a count of zero; for a non-empty list, element 0 still counts as a row
        // even though its data is never shown.
        if(cities==null)return 0;
        return cities.size();
    }

    public Object getItem(int arg0) {
        return arg0;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListContent holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_spinner_style, null);
            holder = new ListContent();

            holder.name = (TextView) convertView.findViewById(R.id.textView1);

            convertView.setTag(holder);
        } else {
            holder = (ListContent) convertView.getTag();
        }
        // Position 0 ignores cities.get(0) and shows the no_featuring text; any other row joins
        // days, day_by, price and s_p, with no space before the price, so days 7 and price 10 read
        // "7 <day_by>10 <s_p>".
        if(position>0)
        holder.name.setText(cities.get(position).getDays() + " " + activity.getString(R.string.day_by) + cities.get(position).getPrice() + " " + activity.getString(R.string.s_p));
        else
            holder.name.setText(R.string.no_featuring);
        return convertView;
    }

    static class ListContent {
        TextView name;
    }
}
