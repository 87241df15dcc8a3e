/*
 * Shows category rows with a name, a count line and an icon fetched from the server by category
 * id, and opens the matching screen on tap. The count line and the tap target both depend on the
 * category's type: 0 counts posts and opens its ads, 1 shows a fixed label and opens markets, 2
 * counts children or markets and opens companies. Parent categories open another level of this
 * category list instead, with a name built from the current screen's name.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.Category;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.infinites.AllCompanies;
import nyx.com.e3laniapplication.activities.infinites.AllMarkets;
import nyx.com.e3laniapplication.activities.infinites.CategoriesActivity;
import nyx.com.e3laniapplication.activities.infinites.CategoryAdsActivity;
import nyx.com.e3laniapplication.api.APIUrl;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.MyViewHolder> {

    private ArrayList<Category> moviesList;
    /**
     * Full list passed to getCount for the post counts, kept separate from the shown rows in
     * moviesList.
     */
    private ArrayList<Category> all;

    Context c;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count;
        public ImageView icon;

        public LinearLayout row;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.category_title);
            count = (TextView) view.findViewById(R.id.category_count);
            icon = (ImageView) view.findViewById(R.id.category_icon);
            row = (LinearLayout) view.findViewById(R.id.row_id);
        }
    }

    /**
     * -1 means no parent filter, so post counts use getCount(all); any other value is passed as
     * the second argument of getCount.
     */
    int par = -1;

    public CategoriesAdapter(ArrayList<Category> categoriesList, ArrayList<Category> all, Context c, int par) {
        this.moviesList = categoriesList;
        this.all = all;
        this.c = c;
        this.par = par;
    }

    @Override
    public CategoriesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_category_item_horizintakl, parent, false);

        return new CategoriesAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategoriesAdapter.MyViewHolder holder, int position) {
        final Category movie = moviesList.get(position);
        holder.title.setText(movie.getName());
        if (movie.getType() == 0) {
            if (par == -1)
                holder.count.setText(movie.getCount(all) + " " + c.getString(R.string.post));
            else holder.count.setText(movie.getCount(all, par) + " " + c.getString(R.string.post));
        }
        if (movie.getType() == 1) {
            holder.count.setText(R.string.show_markets);
        }
        // For type 2, a parent shows its number of children with the cat label, and any other row
        // shows its markets count with the post label.
        if (movie.getType() == 2) {
            if (movie.isPar())
                holder.count.setText(movie.getChildren_count() + " " + c.getString(R.string.cat));
            else  holder.count.setText(movie.getMarkets_count() + " " + c.getString(R.string.post));
        }
        // The icon URL is SERVER plus the cat-icons path plus the id plus ".png"; id 12 gives a
        // path ending in cat-icons/12.png.
        Glide.with(c).load(APIUrl.SERVER + "v3/file-reposit/cat-icons/" + movie.getId() + ".png" ).into(holder.icon);
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (movie.isPar()) {
                    Intent i1 = new Intent(c, CategoriesActivity.class);
                    i1.putExtra("par", movie.getId());
                    // The cast needs c to be an Activity, or the tap throws ClassCastException.
                    String cn = ((Activity) c).getIntent().getStringExtra("name");
                    if (cn == null) cn = "";
                    // Builds a breadcrumb name: current name "Cars" and child "Used" give "Cars -
                    // Used"; with no name extra, the result starts with " - ".
                    i1.putExtra("name", cn + " - " + movie.getName());
                    i1.putExtra("count", "" + movie.getCount(all));
                    c.startActivity(i1);
                } else {
                    // A non-parent row of any type other than 0, 1 or 2 starts no screen.
                    if (movie.getType() == 0) {
                        Intent i = new Intent(c, CategoryAdsActivity.class);
                        // Both ids go as strings here, while the parent branch and the market and
                        // company branches put the result of getId unchanged.
                        i.putExtra("cat", String.valueOf(movie.getParLink()));
                        i.putExtra("par", String.valueOf(movie.getId()));
                        i.putExtra("name", movie.getName());
                        c.startActivity(i);
                    }
                    if (movie.getType() == 1) {
                        Intent intent = new Intent(c, AllMarkets.class);
                        intent.putExtra("target", movie.getId());
                        intent.putExtra("fetch", "categorymarkets");
                        intent.putExtra("name", movie.getName());
                        c.startActivity(intent);
                    }
                    if(movie.getType() ==2){
                        Intent intent = new Intent(c, AllCompanies.class);
                        intent.putExtra("target", movie.getId());
                        intent.putExtra("fetch", "categorycompanies");
                        intent.putExtra("name", movie.getName());
                        c.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
