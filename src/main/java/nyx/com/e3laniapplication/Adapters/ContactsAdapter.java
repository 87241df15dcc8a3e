/*
 * Lists contact entries in horizontal rows, each with a title, optional details and an image that
 * Glide loads from the item's image source. What a tap on a row does comes from the item itself
 * through doAction, so the adapter holds no navigation of its own.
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

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {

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


    public ContactsAdapter(List<ContactItem> moviesList, Activity activity, RequestOptions options) {
        this.moviesList = moviesList;
        this.activity=activity;
        this.options=options;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_contact_item_horizontal, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Positions index moviesList directly, so the list must not change without a matching
        // notify call. getDetails must not return null, since it is trimmed below.
        final ContactItem movie = moviesList.get(position);
        holder.title.setText(movie.getTitle());
        // Blank or whitespace-only details hide the field; other details show it again, since a
        // recycled row may have hidden it for an earlier item.
        if(movie.getDetails().trim().equals("")){
            holder.details.setVisibility(View.GONE);
        }else{
            holder.details.setVisibility(View.VISIBLE);
            holder.details.setText(movie.getDetails());
        }

        // Glide loads whatever getImg returns into the icon; starting a load into a recycled view
        // replaces the request made for its earlier item.
        Glide.with(activity).load(movie.getImg()).into(holder.icon);

        // doAction is called on every bind with the activity, and the listener it returns becomes
        // the row's click handler.
        holder.row.setOnClickListener(movie.doAction(activity));

    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
