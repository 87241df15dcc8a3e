/*
 * Binds Market items to one of two layouts, chosen once by grid, showing icon, name, city and a
 * count, and opens GlobalLoading with the code in w on tap. While the icon loads, the row's
 * progress bar stays visible until Glide reports success or failure. With no icon URL, the
 * no_pic_market drawable shows at once and the bar is hidden. RecyclerViewAdapterForMyMarkets sets
 * w to 7 after calling this constructor. RecyclerViewAdapterForMarketsV2 keeps 6 and passes grid
 * false with null options.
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
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.Market;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;

/**
 * Lists markets (every element a Market) in the company item layouts; a tap opens the market
 * through GlobalLoading with the "w" code in w.
 */
public class RecyclerViewAdapterForMarkets extends RecyclerView.Adapter<RecyclerViewAdapterForMarkets.MyView> {

    /**
     * Raw list. Each element is cast to Market per bind, so other element types throw
     * ClassCastException.
     */
    ArrayList items;
    boolean grid;
    Context context;
    RequestOptions options;
    /**
     * Read inside the click handler, not at bind time, so a value set by a subclass constructor
     * applies to every row.
     */
    int w = 6;

    public class MyView extends RecyclerView.ViewHolder {
        public TextView titleText, CityText, CountText;
        public ImageView imageview;
        public ProgressBar progressBar;
        public LinearLayout body;

        public MyView(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.loader);
            titleText = (TextView) view.findViewById(R.id.market_title);
            CityText = (TextView) view.findViewById(R.id.market_city);
            CountText = (TextView) view.findViewById(R.id.market_num_ads);
            imageview = (ImageView) view.findViewById(R.id.market_image);
            body = (LinearLayout) view.findViewById(R.id.body);
        }
    }

    public RecyclerViewAdapterForMarkets(ArrayList items, boolean grid, Context context, RequestOptions options) {
        this.items = items;
        this.grid = grid;
        this.context = context;
        // A null options is replaced by default RequestOptions, so apply() always gets a value.
        // RecyclerViewAdapterForMarketsV2 passes null and relies on this.
        this.options = options == null ? new RequestOptions() : options;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        // grid is fixed at construction, so one adapter uses only one of the two layouts; viewType
        // plays no part.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(grid ? R.layout.single_market_item_larger : R.layout.single_market_item, parent, false);
        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(final MyView holder, int position) {
        final Market market = (Market) items.get(position);
        // Shown again on every bind, because an earlier load may have hidden the bar on a recycled
        // row.
        holder.progressBar.setVisibility(View.VISIBLE);
        if (market.getIcon() != null && !market.getIcon().equals("")) {
            Glide.with(context).load(market.getIcon()).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    // Returning false lets Glide go on with its own handling, such as showing an
                    // error drawable set in options. The listener only hides the bar.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.imageview);
        } else {
            Glide.with(context).load(R.drawable.no_pic_market).into(holder.imageview);
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.titleText.setText(market.getName());
        holder.CityText.setText(market.getCity());
        holder.CountText.setText(market.getViews_count());
        // The listener sits on the body LinearLayout rather than itemView, so only taps inside
        // body open the market.
        holder.body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GlobalLoading.class);
                intent.putExtra("w", w);
                // The market id is a String parsed to int on tap, so a non-numeric id throws
                // NumberFormatException at that point.
                intent.putExtra("id", Integer.parseInt(market.getId()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
