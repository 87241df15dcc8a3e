/*
 * Binds a company's posts into cards whose handling depends on the post type string. Type "1" is
 * an image offer: tapping the picture opens a dialog whose ViewPager shows that single image, and
 * tapping the card body opens the post's URL in WebViewActivity when one is set. Type "3" is a
 * video post: the YouTube badge is shown, and tapping the picture opens YoutubePlayerActivity with
 * the URL. Only these two type strings bind anything.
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Customes.YoutubePlayerActivity;
import nyx.com.e3laniapplication.Models.CompanyItem;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.external.WebViewActivity;

public class RecyclerViewAdapterForCompanyItems extends RecyclerView.Adapter<RecyclerViewAdapterForCompanyItems.MyView> {

    /**
     * Post list, read by position in each bind; its size is the row count.
     */
    ArrayList<CompanyItem> cats;
    public Activity context;
    RequestOptions options;
    public class MyView extends RecyclerView.ViewHolder {
        public TextView titleText,details;
        public ImageView imageview,youtube;
        public LinearLayout body;
        /**
         * clicker takes the taps that open the picture or the video, separate from body, which
         * takes the web-link tap.
         */
        public View imageLinear,clicker;

        public MyView(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.comp_item_title);
            details = (TextView) view.findViewById(R.id.comp_item_details);
            imageview = (ImageView) view.findViewById(R.id.comp_item_pic);
            body = (LinearLayout) view.findViewById(R.id.comp_item_layout);
            youtube = (ImageView) view.findViewById(R.id.youtube_logo);
            imageLinear = view.findViewById(R.id.view_pic);
            clicker = view.findViewById(R.id.body_clicker);
        }
    }


    public RecyclerViewAdapterForCompanyItems(ArrayList<CompanyItem> cats ,Activity context , RequestOptions options) {
        this.cats = cats;
        this.context = context;
        this.options = options;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_company_offer_item, parent, false);
        return new MyView(itemView);
    }


    @Override
    public void onBindViewHolder(MyView holder, final int position) {

        final CompanyItem item = cats.get(position);


        // Post types are compared as exact strings, so any value other than "1" or "3" falls
        // through both branches.
        if(item.getPost_type().equals("1")){
            holder.youtube.setVisibility(View.GONE);
            holder.imageLinear.setVisibility(View.VISIBLE);
            holder.titleText.setText(item.getTitle());
            holder.details.setText(item.getDetails());

            Glide.with(context).load(item.getPic()).into(holder.imageview);
            holder.clicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog layout is inflated with a null parent because AlertDialog
                    // supplies its own container once setView is called.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = context.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_custom_layout, null);


                    ViewPager mPager = (ViewPager) dialogView.findViewById(R.id.pager);

                    // The pager gets a one-element array, so the dialog shows only this post's
                    // picture as a single page.
                    mPager.setAdapter(new SlidingImage_Adapter(context, new String[]{item.getPic()}));
                    builder.setView(dialogView);
                    final AlertDialog a = builder.create();

                    a.show();
                }
            });

            // A website link is bound only for a non-empty URL; a recycled row's old body listener
            // is cleared when the URL is empty.
            if(!item.getUrl().equals("")){
                holder.body.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent ii=new Intent(context, WebViewActivity.class);
                        ii.putExtra("website_address",item.getUrl());
                        context.startActivity(ii);

                    }
                });
            } else {
                holder.body.setOnClickListener(null);
            }

        }else if(item.getPost_type().equals("3")){
            // Video posts show the YouTube badge over the same picture view that offers use.
            holder.youtube.setVisibility(View.VISIBLE);

            holder.titleText.setText(item.getTitle());
            holder.details.setText(item.getDetails());

            Glide.with(context).load(item.getPic()).into(holder.imageview);

            // Unlike type "1", the URL here is opened from the picture tap rather than the body,
            // and only when it is non-empty.
            if(!item.getUrl().equals("")){
                holder.clicker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent ii=new Intent(context, YoutubePlayerActivity.class);
                        ii.putExtra("url",item.getUrl());
                        context.startActivity(ii);

                    }
                });
            }
        }
    }



    @Override
    public int getItemCount() {
        return cats.size();
    }
}
