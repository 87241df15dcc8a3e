/*
 * Supplies a spinner with one row per AttributeOption, each row showing the option's name in the
 * my_spinner_style layout. getView inflates a row only when no recycled view is passed in, and
 * caches its TextView in a ListContent tag so later binds skip findViewById.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import nyx.com.e3laniapplication.Models.RetrofitModels.AttributeOption;
import nyx.com.e3laniapplication.R;

public class OptionsSpinnerAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    AttributeOption[] cities;

    public OptionsSpinnerAdapter(Activity context, AttributeOption[] cities ) {
        mInflater = LayoutInflater.from(context);

        this.cities = cities;
    }

    public int getCount() {
        // A null array counts as empty, so the spinner shows no rows instead of throwing.
        if(cities==null)return 0;
        return cities.length;
    }

    /**
     * Returns the position itself, the same value as getItemId, not the option; a caller that
     * needs the option indexes the array with the selected position.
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
        // Concatenating with an empty string turns the name into text, so a null name shows as
        // "null".
        holder.name.setText(cities[position].getName() + "");
        return convertView;
    }

    static class ListContent {
        TextView name;
    }
}
