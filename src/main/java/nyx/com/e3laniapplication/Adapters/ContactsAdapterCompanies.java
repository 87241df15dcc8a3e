/*
 * Shows contact entries in vertical rows with an image loaded by Glide and a click action supplied
 * by each item. The row's title view displays the item's details text. The details view is hidden
 * on every bind. The click listener comes from each item's doAction.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import nyx.com.e3laniapplication.Models.ContactsModels.ContactItem;
import nyx.com.e3laniapplication.R;

public class ContactsAdapterCompanies extends RecyclerView.Adapter<ContactsAdapterCompanies.MyViewHolder> {

    private List<ContactItem> moviesList;
    private Activity activity;

    RequestOptions options;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, details;
        public ImageView icon;
        public LinearLayout row;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.category_title);
            details= (TextView) view.findViewById(R.id.category_details);
            icon = (ImageView) view.findViewById(R.id.category_icon);
            row = (LinearLayout) view.findViewById(R.id.row_id);
        }
    }


    public ContactsAdapterCompanies(List<ContactItem> moviesList, Activity activity, RequestOptions options) {
        this.moviesList = moviesList;
        this.activity=activity;
        this.options=options;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_contact_item_vertical, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ContactItem movie = moviesList.get(position);
        // The details string fills the title view. It must be non-null because it is trimmed on
        // the next line.
        holder.title.setText(movie.getDetails());
        if(movie.getDetails().trim().equals("")){
            holder.details.setVisibility(View.GONE);
        }else{
            holder.details.setText(movie.getDetails());
        }
        // This runs after either branch, so the details view is GONE for every item whatever text
        // was set above.
        holder.details.setVisibility(View.GONE);
        // The image source is whatever getImg returns; a load into a recycled view replaces the
        // one started for its earlier item.
        Glide.with(activity).load(movie.getImg()).into(holder.icon);

        // The item supplies the tap behaviour, built with the hosting activity.
        holder.row.setOnClickListener(movie.doAction(activity));

    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
