/*
 * Lists attribute options by name and hands a tap back to the NextAttribute screen: the row click
 * stores the option's name in that screen's selectedVal and then asks it to advance. Nothing is
 * kept here besides the list and that screen.
 */
package nyx.com.e3laniapplication.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nyx.com.e3laniapplication.Models.RetrofitModels.AttributeOption;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.details.posts.NextAttribute;

public class AttributeOptionsAdapter extends RecyclerView.Adapter<AttributeOptionsAdapter.MyViewHolder> {

    /**
     * Must be non-null, since getItemCount calls size on it; its order is the display order.
     */
    private List<AttributeOption> moviesList;

    NextAttribute c ;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public LinearLayout row;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.category_title);
            row= (LinearLayout) view.findViewById(R.id.row_id);
        }
    }


    public AttributeOptionsAdapter(List<AttributeOption> attributesList, NextAttribute c) {
        this.moviesList = attributesList;
        this.c = c ;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_text_only_item_horizontal_centered, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
       final  AttributeOption movie = moviesList.get(position);
        holder.title.setText(movie.getName());
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is set before moveToNextAttribute runs, so the next step can read the
                // chosen name; the name, not the option object, is what is passed on.
                c.selectedVal = movie.getName();
                c.moveToNextAttribute();

            }
        });
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
