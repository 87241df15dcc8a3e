/*
 * Shows one thumbnail per entry in imageUrls, loaded by Glide with the supplied RequestOptions,
 * and tracks checked positions in a SparseBooleanArray created on first use. A tap reads the
 * current state through isChecked and refuses a new check once max are already checked. Otherwise
 * it flips the state and rebinds that row. Callers read the result with getCheckedItems, which
 * returns checked entries in list order.
 */
package nyx.com.e3laniapplication.Adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import nyx.com.e3laniapplication.R;

/**
 * Grid of the device's pictures; a tap checks or unchecks one, up to max checked at once.
 */
public class GalleryPickerRecyclerViewAdapter extends RecyclerView.Adapter<GalleryPickerRecyclerViewAdapter.MyView> {

    /**
     * Checked state by position; null means nothing is checked.
     */
    public SparseBooleanArray mSparseBooleanArray;
    private Context context;
    private RequestOptions options;
    private ArrayList<String> imageUrls;
    private int max;

    public class MyView extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public CheckBox checkBox;

        public MyView(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView1);
            checkBox = (CheckBox) view.findViewById(R.id.check_box);
        }
    }

    public GalleryPickerRecyclerViewAdapter(Context context, RequestOptions options, ArrayList<String> imageUrls, int max) {
        this.context = context;
        this.options = options;
        this.imageUrls = imageUrls;
        this.max = max;
    }

    /**
     * A missing array and an absent key both count as unchecked, since SparseBooleanArray.get
     * returns false for unknown keys.
     */
    boolean isChecked(int position) {
        return mSparseBooleanArray != null && mSparseBooleanArray.get(position);
    }

    /**
     * Scans every position on each call, so the cost grows with the list size. Set keys at or
     * beyond imageUrls.size() are ignored.
     */
    public ArrayList<String> getCheckedItems() {
        ArrayList<String> checked = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            if (isChecked(i)) {
                checked.add(imageUrls.get(i));
            }
        }
        return checked;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_gallery_picker_item, parent, false);
        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(MyView holder, final int position) {
        Glide.with(context).load(imageUrls.get(position)).apply(options).into(holder.imageView);
        holder.checkBox.setChecked(isChecked(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = isChecked(position);
                // Only adding is capped; unchecking always goes through. For example, with max 3
                // and three checked, tapping a fourth shows the hint and returns, while tapping a
                // checked one clears it.
                if (!checked && getCheckedItems().size() >= max) {
                    Toast.makeText(context, R.string.selector_reach_max_image_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Created on the first accepted tap, which keeps isChecked's null case meaning
                // that nothing is checked.
                if (mSparseBooleanArray == null) {
                    mSparseBooleanArray = new SparseBooleanArray();
                }
                mSparseBooleanArray.put(position, !checked);
                // Rebinding this one row refreshes its CheckBox from the array. The array, not the
                // CheckBox, holds the state.
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }
}
