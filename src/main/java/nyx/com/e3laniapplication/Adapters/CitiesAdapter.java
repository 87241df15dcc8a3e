/*
 * Feeds a spinner or list with city names, inflating one text row per position and reusing rows
 * through a holder kept in the view's tag. A null list counts as empty.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.City;
import nyx.com.e3laniapplication.R;

public class CitiesAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    ArrayList<City> cities;

    public CitiesAdapter(Activity activity, ArrayList<City> countries) {
        mInflater = LayoutInflater.from(activity);
        this.cities = countries;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself as a boxed Integer rather than the City, so a caller that
        // needs the city has to index the list with it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ListContent {
        TextView name;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListContent holder;
        // Only a new row is inflated and searched for its TextView; a recycled row already carries
        // its holder as its tag, so findViewById is not repeated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_spinner_style, null);
            holder = new ListContent();
            holder.name = (TextView) convertView.findViewById(R.id.textView1);
            convertView.setTag(holder);
        } else {
            holder = (ListContent) convertView.getTag();
        }

        // Appending an empty string turns a null name into the text null rather than passing null
        // to setText.
        holder.name.setText(cities.get(position).getName()+"");



        return convertView;
    }
}
