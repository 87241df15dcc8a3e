/*
 * Shows slider banners as full images, each with a loading indicator that Glide's listener hides
 * once the request ends, whether it succeeds or fails. Tapping a banner runs the click action that
 * the Banner model builds for the given Context.
 */
package nyx.com.e3laniapplication.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.Banner;
import nyx.com.e3laniapplication.R;

public class RecyclerViewAdapterForBanners extends RecyclerView.Adapter<RecyclerViewAdapterForBanners.MyView> {

    ArrayList<Banner> cats;
    Context context;


    public class MyView extends RecyclerView.ViewHolder {

        /**
         * Typed as View because only its visibility is changed. The ProgressBar cast in the
         * constructor throws if the layout's loader is some other view type.
         */
        public View progressBar;
        public ImageView imageview;

        public MyView(View view) {
            super(view);

            imageview = (ImageView) view.findViewById(R.id.pic);
            progressBar = (ProgressBar) view.findViewById(R.id.loader);
        }
    }


    public RecyclerViewAdapterForBanners(ArrayList<Banner> cats , Context context) {
        this.context = context;
        this.cats = cats;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_complete_image_for_banner, parent, false);

        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(final MyView holder, final int position) {
        // Both callbacks return false, so Glide still applies the loaded image, or its failure
        // handling, to the ImageView itself. The listener only hides the spinner.
        Glide.with(context).load(cats.get(position).getPic()).listener(new RequestListener<Drawable>() {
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

        // The listener comes from the banner model, so each banner decides what a tap does. Each
        // bind replaces the previous listener on a recycled view.
        holder.imageview.setOnClickListener(cats.get(position).getClickActionForSlider(context));
    }

    @Override
    public int getItemCount() {
        return cats.size();
    }
}
