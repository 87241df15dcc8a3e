/*
 * Supplies spinner or list rows naming contact methods, one text row per position, with the usual
 * reuse of convertView through a tagged holder. A null list gives zero rows. The field named
 * cities holds the ContactMethod list that arrives as the countries parameter.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.ContactsModels.ContactMethod;
import nyx.com.e3laniapplication.R;

public class ContactMethodsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    ArrayList<ContactMethod> cities;

    public ContactMethodsAdapter(Activity activity, ArrayList<ContactMethod> countries) {
        mInflater = LayoutInflater.from(activity);
        this.cities = countries;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {

        // The position doubles as the item, so a selection handler receives an Integer and has to
        // read the ContactMethod from the list itself.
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
        if (convertView == null) {
            // Inflating with a null parent means the layout_ attributes on the row's root in the
            // XML are not applied.
            convertView = mInflater.inflate(R.layout.my_spinner_style, null);
            holder = new ListContent();
            holder.name = (TextView) convertView.findViewById(R.id.textView1);
            convertView.setTag(holder);
        } else {
            holder = (ListContent) convertView.getTag();
        }

        // The concatenation always yields a String, turning a null name into the text null.
        holder.name.setText(cities.get(position).getName()+"");



        return convertView;
    }
}
