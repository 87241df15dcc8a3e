/*
 * Shows a list of image URLs as thumbnails loaded with Glide; tapping a thumbnail loads the same
 * URL into the shared preview ImageView and records its position in selectedPos. Outside
 * DelayedPostReview, each row's remove control deletes its URL from the list the adapter holds and
 * rebinds every row.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.details.posts.DelayedPostReview;

public class AdPreviewGalleryViewAdapter
        extends RecyclerView.Adapter<AdPreviewGalleryViewAdapter.MyView> {

    public ArrayList<String> imageUrls;
    public Activity context;
    public ImageView preview;
    /**
     * Static, so one value is shared by every instance of this adapter; it stays -1 until a
     * thumbnail is tapped and nothing in this class resets it.
     */
    public static int selectedPos = -1;

    public void setImageUrls(ArrayList<String> imageUrls) {
        // Replaces the list reference only; nothing here notifies RecyclerView, so the caller has
        // to refresh the adapter for the new list to show.
        this.imageUrls = imageUrls;
    }

    public class MyView extends RecyclerView.ViewHolder {
        public ImageView imageview;
        public View chb , remove ;

        public MyView(View view) {
            super(view);
            imageview = (ImageView)view.findViewById(R.id.imageView1);
            chb = view.findViewById(R.id.cover_item);
            remove = view.findViewById(R.id.remove);

        }
    }

    public AdPreviewGalleryViewAdapter(Activity context,
                                       ArrayList<String> imageUrls, ImageView prev) {
        this.context = context;
        // The list is kept by reference, so removals made by the remove control change the
        // caller's list too.
        this.imageUrls = imageUrls;
        this.preview = prev ;
    }

    @Override
    public MyView
    onCreateViewHolder(ViewGroup parent,
                       int viewType) {

        View itemView
                = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_photo_item_preview,
                        parent, false);

        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(final MyView holder,
                                 final int position) {
            Glide.with(context)
                    .load( imageUrls.get(position))
                    .into(holder.imageview);
            holder.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPos = position ;
                    Glide.with(context)
                            .load(    imageUrls.get(position))
                            .into(preview);
                }
            });

            // Images of a delayed post under review cannot be removed
            if(context instanceof  DelayedPostReview ){
                holder.remove.setVisibility(View.GONE);
            }else {
                holder.remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Removal runs only on a non-empty list; notifyDataSetChanged then rebinds
                        // every visible row, so each listener captures its row's new position.
                        if (imageUrls.size() >= 1)
                            imageUrls.remove(position);
                        notifyDataSetChanged();

                    }
                });

            }

    }

    @Override
    public int getItemCount()
    {
        return imageUrls.size();
    }
}
