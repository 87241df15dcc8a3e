/*
 * Binds each FilteringAttribute to a row holding a label and an option spinner, and keeps the
 * caller's selectedFilters list in step with what the spinners show. The list is stored by
 * reference, and the listener removes and adds Filter_CK entries in it directly, so the owner sees
 * every change. Binding first restores the row's spinner from that list, then attaches the
 * selection listener.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nyx.com.e3laniapplication.Models.Filter_CK;
import nyx.com.e3laniapplication.Models.RetrofitModels.AttributeOption;
import nyx.com.e3laniapplication.Models.RetrofitModels.FilteringAttribute;
import nyx.com.e3laniapplication.R;

/**
 * One row per filterable attribute with a spinner of its options. Picking an option writes the
 * attribute's filter into selectedFilters; the first option ("all") removes it.
 */
public class FiltersListSelectionAdapter extends RecyclerView.Adapter<FiltersListSelectionAdapter.MyView> {

    private ArrayList<FilteringAttribute> attributes;
    /**
     * Shared with the caller and changed in place. After any pick, the remove-then-add in the
     * listener leaves at most one entry for that attribute id.
     */
    private ArrayList<Filter_CK> selectedFilters;
    private Activity context;

    public class MyView extends RecyclerView.ViewHolder {
        public TextView name;
        public Spinner spinner;

        public MyView(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.prop_name);
            spinner = (Spinner) view.findViewById(R.id.prop_val_spinner);
        }
    }

    public FiltersListSelectionAdapter(ArrayList<FilteringAttribute> attributes, ArrayList<Filter_CK> selectedFilters, Activity context) {
        this.attributes = attributes;
        this.selectedFilters = selectedFilters;
        this.context = context;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_filter_item, parent, false);
        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(MyView holder, int position) {
        final FilteringAttribute attribute = attributes.get(position);
        final List<AttributeOption> options = attribute.getOptions();
        holder.name.setText(attribute.getName());
        // Cleared before the new adapter and selection are set, so a listener left from an earlier
        // binding, which captured a different attribute, is not called during setup.
        holder.spinner.setOnItemSelectedListener(null);
        holder.spinner.setAdapter(new OptionsSpinnerAdapter(context, options.toArray(new AttributeOption[0])));
        // A recycled row gets its attribute's current choice back before the listener is set.
        for (Filter_CK f : selectedFilters) {
            if (f.id.equals(attribute.getId())) {
                // Options are matched by name against f.val. If several options share that name,
                // the last match wins. If none match, the spinner stays at its default position.
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).getName().equals(f.val)) holder.spinner.setSelection(i);
                }
            }
        }
        holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Walks backwards so that removing by index does not skip the element that shifts
                // into the freed slot. Every entry for this attribute is removed, not only the
                // first.
                for (int i = selectedFilters.size() - 1; i >= 0; i--) {
                    if (selectedFilters.get(i).id.equals(attribute.getId())) selectedFilters.remove(i);
                }
                // Position 0 is the "all" option, so it leaves no filter. For example, picking
                // position 2 stores options.get(2)'s name as the value, with empty strings as the
                // third and fourth constructor arguments.
                if (pos > 0) {
                    selectedFilters.add(new Filter_CK(attribute.getId(), options.get(pos).getName(), "", "", attribute.getAtt_type(), attribute.getName()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return attributes.size();
    }
}
