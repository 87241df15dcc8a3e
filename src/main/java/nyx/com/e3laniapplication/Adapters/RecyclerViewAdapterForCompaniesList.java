/*
 * Lists companies as small brand tiles with a logo and a name. Tapping a tile opens
 * CompanyActivity with the company's id and logo URL, the same extras
 * RecyclerViewAdapterForCompanies sends.
 */
package nyx.com.e3laniapplication.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.CompanyLogo;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.details.CompanyActivity;

public class RecyclerViewAdapterForCompaniesList extends RecyclerView.Adapter<RecyclerViewAdapterForCompaniesList.MyView> {

    /**
     * Untyped list: each entry is cast to CompanyLogo when bound, so any other element type throws
     * ClassCastException.
     */
    ArrayList items;
    Context context;

    public class MyView extends RecyclerView.ViewHolder {

        public TextView name;
        public ImageView imageview;
        public View body;

        public MyView(View view) {
            super(view);

            imageview = (ImageView) view.findViewById(R.id.brand_image);
            name = (TextView) view.findViewById(R.id.c_name);
            body = view.findViewById(R.id.body);

        }
    }


    public RecyclerViewAdapterForCompaniesList(ArrayList items , Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_brand_pic_item_text, parent, false);

        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(final MyView holder, final int position) {

        final CompanyLogo logo =  (CompanyLogo) items.get(position);

            // The logo value goes to Glide unchanged; this tile layout has no spinner to manage.
            Glide.with(context).load(logo.getLogo()).into(holder.imageview);
            holder.name.setText(logo.getName());



            // Each bind replaces the previous listener, so a recycled tile opens the company now
            // bound to it rather than an earlier one.
            holder.body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent ii=new Intent(context,CompanyActivity.class);

                    ii.putExtra("id",logo.getId());
                    ii.putExtra("url",logo.getLogo());

                    context.startActivity(ii);


                }
            });
    }




    @Override
    public int getItemCount() {
        return items.size();
    }
}
