/*
 * Fills a spinner with the names of an ArrayList of OrderOption, one my_spinner_style row per
 * entry. It works like the options spinner adapter but over a list: rows are recycled through a
 * ListContent tag that holds the single TextView.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.OrderOption;
import nyx.com.e3laniapplication.R;

public class OrderOptionsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    ArrayList<OrderOption> cities;

    public OrderOptionsAdapter(Activity context, ArrayList<OrderOption> cities ) {
        mInflater = LayoutInflater.from(context);

        this.cities = cities;
    }

    public int getCount() {
        // A null list reports zero rows, which keeps getView from ever being asked for an entry.
        if(cities==null)return 0;
        return cities.size();
    }

    /**
     * Hands back the position index rather than the OrderOption, so callers read the list
     * themselves.
     */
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
        // The empty-string concatenation turns the name into a String, giving "null" for a missing
        // name.
        holder.name.setText(cities.get(position).getName() + "");
        return convertView;
    }

    static class ListContent {
        TextView name;
    }
}
