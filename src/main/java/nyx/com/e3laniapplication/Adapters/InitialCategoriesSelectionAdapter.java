/*
 * Shows each category's name and icon as a chip and keeps the caller's boolean array selections in
 * step with taps. The array is stored by reference and indexed by list position, so it must be at
 * least as long as cats. The caller reads it back to learn what was picked. Each tap flips one
 * slot and rebinds that row, which repaints its background from the new value.
 */
package nyx.com.e3laniapplication.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nyx.com.e3laniapplication.Models.ImageTextIDItem;
import nyx.com.e3laniapplication.R;

/**
 * First-run category picker: a tap toggles the category's slot in selections, shown by the row's
 * background.
 */
public class InitialCategoriesSelectionAdapter extends RecyclerView.Adapter<InitialCategoriesSelectionAdapter.MyViewHolder> {

    /**
     * Raw list. Each element is cast to ImageTextIDItem when bound, so any other element type
     * throws ClassCastException.
     */
    private List cats;
    private boolean[] selections;
    private Context c;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;
        public LinearLayout row;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.category_title);
            icon = (ImageView) view.findViewById(R.id.category_icon);
            row = (LinearLayout) view.findViewById(R.id.row_id);
        }
    }

    public InitialCategoriesSelectionAdapter(List cats, boolean[] selections, Context c) {
        this.cats = cats;
        this.selections = selections;
        this.c = c;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_category_chip, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ImageTextIDItem item = (ImageTextIDItem) cats.get(position);
        holder.title.setText(item.getName());
        holder.icon.setImageResource(item.getImageID());
        // Selected rows get bg_button_read and unselected rows get bg_button. The background is
        // set on every bind, so a recycled row never keeps another position's look.
        holder.row.setBackground(ContextCompat.getDrawable(c, selections[position] ? R.drawable.bg_button_read : R.drawable.bg_button));
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the slot in the caller's array: false becomes true on the first tap and
                // goes back to false on the second.
                selections[position] = !selections[position];
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cats.size();
    }
}
