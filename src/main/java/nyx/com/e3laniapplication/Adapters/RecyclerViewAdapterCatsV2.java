/*
 * Shows a row of category chips, loads each icon from the server by category id, and turns a tap
 * into an Intent chosen by the category's kind. Rows with id -1 are cleared of icon and listener,
 * so a recycled chip cannot keep a real category's image or action. For real categories a tap
 * opens CategoriesActivity for parents, CategoryAdsActivity for type 0, AllMarkets for type 1 and
 * AllCompanies for any other type, each with the category name.
 */
package nyx.com.e3laniapplication.Adapters;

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

/**
 * The home screen's strip of main categories. Placeholders (id -1) show nothing and do nothing
 * until the real categories arrive; a tap opens what CategoriesAdapter opens for the category.
 */
public class RecyclerViewAdapterCatsV2 extends RecyclerView.Adapter<RecyclerViewAdapterCatsV2.MyViewHolder> {

    private ArrayList<Category> cats;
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

    public RecyclerViewAdapterCatsV2(ArrayList<Category> cats, Context c) {
        this.cats = cats;
        this.c = c;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_category_chip, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Category cat = cats.get(position);
        holder.title.setText(cat.getName());
        // Placeholder case. It returns before the Glide call, so no icon request is started for
        // it.
        if (cat.getId() == -1) {
            holder.icon.setImageDrawable(null);
            holder.row.setOnClickListener(null);
            return;
        }
        // The icon URL is APIUrl.SERVER + "v3/file-reposit/cat-icons/" + id + ".png"; for example,
        // id 12 gives a path ending in cat-icons/12.png.
        Glide.with(c).load(APIUrl.SERVER + "v3/file-reposit/cat-icons/" + cat.getId() + ".png").into(holder.icon);
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The parent check comes first, so a parent category opens the sub-category list
                // whatever its type.
                if (cat.isPar()) {
                    intent = new Intent(c, CategoriesActivity.class);
                    // Here "par" is an int extra, while in the type-0 branch the same key carries
                    // a String. Each receiving activity must read the matching type.
                    intent.putExtra("par", cat.getId());
                } else if (cat.getType() == 0) {
                    intent = new Intent(c, CategoryAdsActivity.class);
                    // Both extras are sent as Strings: the parent link under "cat" and this
                    // category's id under "par".
                    intent.putExtra("cat", String.valueOf(cat.getParLink()));
                    intent.putExtra("par", String.valueOf(cat.getId()));
                } else {
                    // Type 1 opens AllMarkets with fetch "categorymarkets". Any other non-zero
                    // type opens AllCompanies with "categorycompanies". The id goes under "target"
                    // as an int.
                    intent = new Intent(c, cat.getType() == 1 ? AllMarkets.class : AllCompanies.class);
                    intent.putExtra("target", cat.getId());
                    intent.putExtra("fetch", cat.getType() == 1 ? "categorymarkets" : "categorycompanies");
                }
                // Added in all three branches, after the branch-specific extras and just before
                // the activity starts.
                intent.putExtra("name", cat.getName());
                c.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cats.size();
    }
}
