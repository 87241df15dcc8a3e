/*
 * Lists companies as cards in either a compact or a larger layout, chosen once by the grid flag.
 * Each bind casts the list entry to CompanyLogo and loads its logo with a progress indicator that
 * hides when loading ends. It then fills name, city and count text, and makes the card open
 * CompanyActivity with the company id and logo URL.
 */
package nyx.com.e3laniapplication.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.CompanyLogo;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.details.CompanyActivity;

public class RecyclerViewAdapterForCompanies extends RecyclerView.Adapter<RecyclerViewAdapterForCompanies.MyView> {

    /**
     * Raw list: every entry must be a CompanyLogo, or the cast in onBindViewHolder throws
     * ClassCastException.
     */
    ArrayList items;
    Context context;
    /**
     * Fixed at construction. onCreateViewHolder ignores viewType, so all rows use the layout this
     * flag picks.
     */
    boolean grid = false;

    public class MyView extends RecyclerView.ViewHolder {

        public TextView titleText,CityText,CountText;
        public ImageView imageview,catPic;
        public ProgressBar progressBar;
        public LinearLayout body;

        public MyView(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.loader);
            titleText = (TextView) view.findViewById(R.id.market_title);
            CityText = (TextView) view.findViewById(R.id.market_city);
            CountText = (TextView) view.findViewById(R.id.market_num_ads);
            imageview = (ImageView) view.findViewById(R.id.market_image);
            catPic = (ImageView) view.findViewById(R.id.market_pic);
            body = (LinearLayout) view.findViewById(R.id.body);

        }
    }


    public RecyclerViewAdapterForCompanies(ArrayList items , Context context, boolean grid) {
        this.items = items;
        this.context = context;
        this.grid = grid;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(grid?R.layout.single_market_item_larger:R.layout.single_market_item, parent, false);

        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(final MyView holder, final int position) {

        final CompanyLogo logo =  (CompanyLogo) items.get(position);

            // FIT_CENTER scales the whole logo to fit inside the image bounds without cropping it.
            holder.imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // An empty logo string skips the network request. The bundled placeholder loads and
            // the spinner is hidden straight away, since no listener is attached to hide it.
            if(!logo.getLogo().equals("")){
                // Returning false from both callbacks lets Glide still apply the result to the
                // ImageView; the callbacks only hide the spinner.
                Glide.with(context).load(logo.getLogo()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.imageview);

            }else{
                Glide.with(context).load(R.drawable.no_pic_market).into(holder.imageview);
                holder.progressBar.setVisibility(View.GONE);
            }
        holder.titleText.setText(logo.getName());
        holder.CityText.setText(logo.getCity());
        holder.CountText.setText(logo.getViews_count());

        holder.body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent ii=new Intent(context,CompanyActivity.class);

                // Extras are "id" and "url"; the url is an empty string when the company has no
                // logo.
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
