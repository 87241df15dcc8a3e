/*
 * Binds the owner's own ads into full-screen rows showing title, city, price, description, a
 * coloured status, a picture, a category icon and a type marker. Each bind resets visibility and
 * click listeners on the recycled holder. Each click builds an Intent from the ad at the bound
 * position. The picture and view button open GlobalLoading with w=3, the edit button opens it with
 * w=4 and finishes the host Activity, and the stats button opens AdStaticsActivity.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.details.posts.AdStaticsActivity;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;

public class RecyclerViewAdapterForAdsPrivate extends RecyclerView.Adapter<RecyclerViewAdapterForAdsPrivate.MyView> {

    /**
     * Backing list, read by position in each bind and click; its size is the row count.
     */
    ArrayList<AdPreview> cats;
    /**
     * Typed as Activity rather than Context so the edit click can call finish on the screen
     * hosting the list.
     */
    public Activity context;
    RequestOptions options;
    /**
     * Holds the views looked up once per inflated row, so each bind reuses them instead of
     * searching the layout again.
     */
    public class MyView extends RecyclerView.ViewHolder {
        public TextView titleText,CityText,PriceText,DescText,statusText;
        public View editBtn,viewBtn,statBtn;
        public ImageView imageview,catPic,catParPic,marker;
        
        public MyView(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.ad_title);
            CityText = (TextView) view.findViewById(R.id.ad_address);
            PriceText = (TextView) view.findViewById(R.id.ad_price);
            DescText = (TextView) view.findViewById(R.id.ad_desc);
            imageview = (ImageView) view.findViewById(R.id.ad_image);
            catPic = (ImageView) view.findViewById(R.id.ad_cat);
            catParPic = (ImageView) view.findViewById(R.id.ad_par);
            marker = (ImageView) view.findViewById(R.id.sp_flag);
            statusText = (TextView) view.findViewById(R.id.ad_status);
            viewBtn = view.findViewById(R.id.view_this_ad);
            editBtn = view.findViewById(R.id.edit_this_ad);
            statBtn = view.findViewById(R.id.go_stat);

        }
    }


    public RecyclerViewAdapterForAdsPrivate(ArrayList<AdPreview> cats ,Activity context ) {
        this.cats = cats;
        this.context = context;

    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_ad_item_full_screen_private, parent, false);
        return new MyView(itemView);
    }


    @Override
    public void onBindViewHolder(MyView holder, final int position) {

        final AdPreview ad = cats.get(position);

        holder.titleText.setText(ad.getTitle());
        holder.CityText.setText(ad.getCity());

        // The price is a string: "-1" or blank after trimming hides it with INVISIBLE, which keeps
        // its space so the row layout does not shift.
        if (ad.getPrice().trim().equals("-1")||ad.getPrice().trim().equals("")) {
            holder.PriceText.setVisibility(View.INVISIBLE);
        }else {
            // A recycled row may have hidden its price for an earlier ad.
            holder.PriceText.setVisibility(View.VISIBLE);
            // Example: "0" shows the free label, while "250" shows "250" followed by a space and
            // the s_p string.
            if (ad.getPrice().trim().equals("0")) {
                holder.PriceText.setText(R.string.free);
            }else {
                holder.PriceText.setText(cats.get(position).getPrice()+" "+context.getString(R.string.s_p));
            }
        }

        holder.DescText.setText(ad.getDetails());
        holder.statusText.setText(ad.getStatus_string());
        // The status must parse as an int, or parseInt throws NumberFormatException. Any negative
        // value paints the label red; zero and above paint it green.
        holder.statusText.setTextColor(Color.parseColor(Integer.parseInt(ad.getStatus()) < 0?"#ff0000":"#00ff00"));
        // A null or blank picture URL loads the bundled no_pic drawable through Glide. Either way
        // the request replaces any image left in this ImageView by a previously bound ad.
        if(ad.getPic() != null && !ad.getPic().trim().equals("")){

            Glide.with(context).load(ad.getPic()).into(holder.imageview);

        }else{
            Glide.with(context).load( ContextCompat.getDrawable(context,R.drawable.no_pic)).into(holder.imageview);

        }

        // The picture and the view button both open GlobalLoading with w=3 and the ad id parsed to
        // int, so ids must be numeric strings.
        holder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii=new Intent(context,GlobalLoading.class);
                ii.putExtra("w",3);
                ii.putExtra("id", Integer.parseInt(ad.getId()));
                context.startActivity(ii);
            }
        });

        Glide.with(context).load(cats.get(position).getCat_direct()).into(holder.catPic);

        // The marker is hidden for ads of type "0" and shown again for the others, since a recycled
        // row may have hidden it.
        if(cats.get(position).getAd_type().equals("0")){
            holder.marker.setVisibility(View.GONE);
        } else {
            holder.marker.setVisibility(View.VISIBLE);
        }

        holder.viewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii=new Intent(context,GlobalLoading.class);
                ii.putExtra("w",3);
                ii.putExtra("id", Integer.parseInt(cats.get(position).getId()));
                context.startActivity(ii);
            }
        });

        // Mode 4 carries the same int id. The hosting Activity is finished right after the loading
        // screen is started, which removes it from the back stack.
        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent ii=new Intent(context,GlobalLoading.class);
                ii.putExtra("w",4);
                ii.putExtra("id", Integer.parseInt(cats.get(position).getId()));
                context.startActivity(ii);
                context.finish();

            }
        });

        holder.statBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the GlobalLoading intents, this one puts the id in as a String, so the
                // receiver must read it with getStringExtra.
                Intent ii=new Intent(context,AdStaticsActivity.class);
                ii.putExtra("id", cats.get(position).getId());
                context.startActivity(ii);
            }
        });
    }




    @Override
    public int getItemCount() {
        return cats.size();
    }
}
