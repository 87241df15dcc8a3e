/*
 * Shows market plans using the row layout single_ad_plan. The list, activity and PostActionView go
 * straight to MarketPlansAdapter, whose binding and holder type are reused, so only view creation
 * differs.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.MarketPlan;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.helper.PostActionView;

public class AdsPlansAdapter extends MarketPlansAdapter {
    public AdsPlansAdapter(ArrayList<MarketPlan> adList, Activity context, PostActionView view) {
        super(adList, context , view);
    }

    @Override
    public AdsPlansAdapter.MyView
     onCreateViewHolder(ViewGroup parent,
                       int viewType) {

        // Inflated without attaching to parent, because RecyclerView attaches the row itself.
        View itemView
                = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_ad_plan,
                        parent, false);

        return new AdsPlansAdapter.MyView(itemView);
    }
}
