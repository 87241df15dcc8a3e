/*
 * Binds AdPreview items to single_ad_item cards showing title, city, price, picture and a type
 * marker, and opens GlobalLoading with code 3 and the ad id on tap. The Activity serves for string
 * lookups, Glide loads and starting the next screen. The price's text and its visibility are
 * decided separately, so the text is set even when the price view is hidden.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;

/**
 * Public ad cards (favourites, a market's ads, related ads); a tap opens the ad through GlobalLoading.
 */
public class RecyclerViewAdapterForAds extends RecyclerView.Adapter<RecyclerViewAdapterForAds.MyView> {

    ArrayList<AdPreview> cats;
    public Activity context;

    public class MyView extends RecyclerView.ViewHolder {
        public TextView titleText, CityText, PriceText;
        public ImageView imageview, marker;

        public MyView(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.ad_title);
            CityText = (TextView) view.findViewById(R.id.ad_address);
            PriceText = (TextView) view.findViewById(R.id.ad_price);
            imageview = (ImageView) view.findViewById(R.id.ad_image);
            marker = (ImageView) view.findViewById(R.id.sp_flag);
        }
    }

    public RecyclerViewAdapterForAds(ArrayList<AdPreview> cats, Activity context, boolean isGrid) {
        this.cats = cats;
        this.context = context;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_ad_item, parent, false);
        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(MyView holder, int position) {
        final AdPreview ad = cats.get(position);
        holder.titleText.setText(ad.getTitle());
        holder.CityText.setText(ad.getCity());
        String price = ad.getPrice().trim();
        // "-1" or a blank price hides the view but keeps its space in the layout, since INVISIBLE
        // is used rather than GONE.
        holder.PriceText.setVisibility(price.equals("-1") || price.equals("") ? View.INVISIBLE : View.VISIBLE);
        // "0" shows the free label. Any other value gets a space and the s_p suffix, so "250"
        // becomes "250 " + s_p.
        holder.PriceText.setText(price.equals("0") ? context.getString(R.string.free) : price + " " + context.getString(R.string.s_p));
        // A null or blank picture falls back to the no_pic drawable. Loading through Glide in both
        // cases replaces any request still pending on a recycled ImageView.
        if (ad.getPic() != null && !ad.getPic().trim().equals("")) {
            Glide.with(context).load(ad.getPic()).into(holder.imageview);
        } else {
            Glide.with(context).load(R.drawable.no_pic).into(holder.imageview);
        }
        // The marker is hidden only for ad type "0". getAd_type() must not be null, since equals
        // is called on it.
        holder.marker.setVisibility(ad.getAd_type().equals("0") ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ii = new Intent(context, GlobalLoading.class);
                ii.putExtra("w", 3);
                // The id arrives as a String and is parsed only when tapped, so a non-numeric id
                // throws NumberFormatException at that point.
                ii.putExtra("id", Integer.parseInt(ad.getId()));
                context.startActivity(ii);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cats.size();
    }
}
