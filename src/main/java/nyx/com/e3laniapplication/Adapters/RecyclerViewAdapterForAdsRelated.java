/*
 * Shows related ads in the small single-ad layout. Binding, the holder type and the grid flag all
 * come from RecyclerViewAdapterForAds; only the inflated layout changes here.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.R;

public class RecyclerViewAdapterForAdsRelated extends RecyclerViewAdapterForAds {


    public RecyclerViewAdapterForAdsRelated(ArrayList<AdPreview> cats , Activity context,boolean isGrid) {
        super(cats, context,isGrid);
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row gets the same small layout.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_ad_item_small, parent, false);
        return new MyView(itemView);


    }

    @Override
    public int getItemCount() {
        return cats.size();
    }
}
