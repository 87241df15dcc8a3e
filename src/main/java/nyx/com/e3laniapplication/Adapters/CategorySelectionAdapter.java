/*
 * Shows a list of categories as rows with a name and a server-hosted icon, and turns a tap into
 * navigation. Each bind looks up the item by position, fills the row and attaches a new click
 * listener that captures that item. Parent categories reopen the category picker one level deeper,
 * and leaf categories open the loading screen. Both paths carry the market id read from the
 * hosting activity's own launch intent, so it is handed down through every level of the
 * drill-down.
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
import nyx.com.e3laniapplication.activities.infinites.SelectCatActivity;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;
import nyx.com.e3laniapplication.api.APIUrl;

public class CategorySelectionAdapter extends RecyclerView.Adapter<CategorySelectionAdapter.MyViewHolder> {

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


    public CategorySelectionAdapter(List<Category> moviesList, Activity activity) {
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
        // The item is held in a final local so the listener built in this bind acts on the
        // category bound now.
        final Category movie = moviesList.get(position);
        holder.title.setText(movie.getName());
        // The icon path is built from the category id, so id 12 loads APIUrl.SERVER followed by
        // v3/file-reposit/cat-icons/12.png.
        Glide.with(activity).load(APIUrl.SERVER + "v3/file-reposit/cat-icons/"+movie.getId()+".png").into(holder.icon);
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A parent category leads to another selection screen for its children, keyed by
                // its id in the par extra, rather than to content.
                if(movie.isPar()){
                    Intent n=new Intent(activity, SelectCatActivity.class);
                    n.putExtra("par",movie.getId());
                    n.putExtra("name",movie.getName());
                    n.putExtra("link",movie.getParLink());
                    // The market id is read from the current intent at click time; -1 stands for
                    // its absence and is forwarded unchanged.
                    n.putExtra("market_id",activity.getIntent().getIntExtra("market_id", -1));
                    activity.startActivity(n);
                }else{
                    Intent gridIntent = new Intent(activity, GlobalLoading.class);
                    // The w extra is fixed at 1 on this path, and the id extra names the chosen
                    // leaf category.
                    gridIntent.putExtra("w", 1);
                    gridIntent.putExtra("id", movie.getId());
                    gridIntent.putExtra("link", movie.getParLink());
                    gridIntent.putExtra("market_id",activity.getIntent().getIntExtra("market_id", -1));
                    activity.startActivity(gridIntent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
