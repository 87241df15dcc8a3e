/*
 * Shows a product's photo gallery as a row of thumbnails that swap a larger image into a separate
 * ImageView. Each bind loads a small image with the given RequestOptions, and a click on a
 * thumbnail loads the matching big image into that ImageView with a 500 ms cross-fade.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import nyx.com.e3laniapplication.R;

public class ProductGalleryViewAdapter extends RecyclerView.Adapter<ProductGalleryViewAdapter.MyView> {

    public String[] smallImageUrls;
    public String[] bigImageUrls;
    public Activity context;
    RequestOptions options;
    ImageView parentImage;
    /**
     * The two URL arrays are matched by index: thumbnail i opens bigImageUrls[i], so the big array
     * must be at least as long as the small one.
     */
    public ProductGalleryViewAdapter(Activity con, RequestOptions options, String[] smallImageUrls, String[] bigImageUrls, ImageView imageView) {
        context=con;
        this.options=options;
        this.smallImageUrls=smallImageUrls;
        this.bigImageUrls=bigImageUrls;
        parentImage=imageView;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_photo_item, parent, false);

        return new MyView(itemView);
    }

    public class MyView extends RecyclerView.ViewHolder {

        public ImageView imageview;

        public MyView(View view) {
            super(view);
            imageview = (ImageView) view.findViewById(R.id.imageView1);

        }
    }

    @Override
    public void onBindViewHolder(final MyView holder,
                                 final int position) {

        // Only the thumbnail URL goes through the given options; the big image is loaded without
        // them.
        Glide.with(context).load(smallImageUrls[position])
                .apply(options)
                .into(holder.imageview);

        // Each bind gives the main image a click handler that does nothing, replacing whatever
        // handler it had before.
        parentImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        holder.imageview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {


                // The index is the position captured when the row was bound, and the cross-fade
                // lasts 500 ms.
                Glide.with(context).load(bigImageUrls[position])
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .into(parentImage);


                parentImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                    }
                });


            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes from the thumbnail array alone, so it sets how many rows exist.
        return smallImageUrls.length;
    }
}
