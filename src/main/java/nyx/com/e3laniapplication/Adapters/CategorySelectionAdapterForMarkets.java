/*
 * Lists categories for the market-creation flow, with each row showing a name and an icon fetched
 * by category id. Tapping a parent category opens the creation-time category picker for its
 * children, so the picker is reused level by level. Tapping a leaf category ends the choice and
 * opens market finalization with that category's id and name. Unlike the general category picker,
 * no market id is read or forwarded.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import nyx.com.e3laniapplication.Models.Category;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.details.market.MarketFinalization;
import nyx.com.e3laniapplication.activities.infinites.SelectCatForMarketCreation;
import nyx.com.e3laniapplication.api.APIUrl;

public class CategorySelectionAdapterForMarkets extends RecyclerView.Adapter<CategorySelectionAdapterForMarkets.MyViewHolder> {

    private List<Category> moviesList;
    private Activity activity;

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


    public CategorySelectionAdapterForMarkets(List<Category> moviesList, Activity activity) {
        this.moviesList = moviesList;
        this.activity=activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_text_pic_item_horizontal, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The final local lets the click listener created below act on the category bound at this
        // position.
        final Category movie = moviesList.get(position);
        holder.title.setText(movie.getName());
        // As an example of the icon URL, id 7 gives the server base, then
        // v3/file-reposit/cat-icons/, then 7.png.
        Glide.with(activity).load(APIUrl.SERVER + "v3/file-reposit/cat-icons/"+movie.getId()+".png").into(holder.icon);
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The par, name and link extras describe the parent whose children the next screen
                // shows.
                if(movie.isPar()){
                    Intent n=new Intent(activity, SelectCatForMarketCreation.class);
                    n.putExtra("par",movie.getId());
                    n.putExtra("name",movie.getName());
                    n.putExtra("link",movie.getParLink());
                    activity.startActivity(n);
                }
                else{
                    Intent finalizeIntent = new Intent(activity, MarketFinalization.class);
                    // The id is converted with String.valueOf, so the finalization screen has to
                    // read cat_id as a string extra, unlike the par extra above, which is put as
                    // getId returns it.
                    finalizeIntent.putExtra("cat_id",String.valueOf(movie.getId()));
                    finalizeIntent.putExtra("cat_name",movie.getName());
                    activity.startActivity(finalizeIntent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
