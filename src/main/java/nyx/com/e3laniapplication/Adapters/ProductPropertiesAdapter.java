/*
 * Lists an ad's properties read-only, one row_property_item row per AdAttributeNoTransit, showing
 * its name beside its value. The list is held by reference, so changes to it appear only after the
 * adapter is notified.
 */
package nyx.com.e3laniapplication.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.AdAttributeNoTransit;
import nyx.com.e3laniapplication.R;

public class ProductPropertiesAdapter extends RecyclerView.Adapter<ProductPropertiesAdapter.MyView> {

    public ArrayList<AdAttributeNoTransit> props;

    public ProductPropertiesAdapter(ArrayList<AdAttributeNoTransit> props) {
        this.props=props;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_property_item, parent, false);

        return new MyView(itemView);
    }

    public class MyView extends RecyclerView.ViewHolder {

        public TextView prop_name,prop_val;
        public MyView(View view) {
            super(view);
            prop_name = (TextView) view.findViewById(R.id.prop_name);
            prop_val=(TextView) view.findViewById(R.id.prop_val);

        }
    }

    @Override
    public void onBindViewHolder(final MyView holder,
                                 final int position) {


        // Both texts are set on every bind, so a recycled row never keeps the previous property's
        // name or value.
        holder.prop_val.setText(props.get(position).getValue());
        holder.prop_name.setText(props.get(position).getName());

    }

    @Override
    public int getItemCount() {
        // The count comes from the list passed in; a null list would throw here.
        return props.size();
    }
}
