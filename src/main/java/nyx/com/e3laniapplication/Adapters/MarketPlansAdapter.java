/*
 * Shows each MarketPlan's name, details and a price line, and forwards taps to the PostActionView
 * given at construction. The adapter decides nothing about the tapped plan. It passes the plan id
 * and the tapped row View to doTask, and whatever follows happens there.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.MarketPlan;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.helper.PostActionView;

/**
 * Lists plans; a tap hands the plan's id and the tapped row to the PostActionView.
 */
public class MarketPlansAdapter extends RecyclerView.Adapter<MarketPlansAdapter.MyView> {

    ArrayList<MarketPlan> plans;
    Activity context;
    PostActionView view;

    public class MyView extends RecyclerView.ViewHolder {
        public TextView title, details, price;

        public MyView(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            details = (TextView) view.findViewById(R.id.desc);
            price = (TextView) view.findViewById(R.id.price);
        }
    }

    public MarketPlansAdapter(ArrayList<MarketPlan> plans, Activity context, PostActionView view) {
        this.plans = plans;
        this.context = context;
        this.view = view;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_market_plan, parent, false);
        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(MyView holder, int position) {
        final MarketPlan plan = plans.get(position);
        holder.title.setText(plan.getName());
        holder.details.setText(plan.getDetails());
        // A price of "0" after trimming shows the free label. Otherwise days, a space, the day_by
        // string, the untrimmed price, a space and the s_p string are joined. For example, days 30
        // and price 5000 give "30 " + day_by + "5000 " + s_p; no space is added between day_by and
        // the price.
        holder.price.setText(plan.getPrice().trim().equals("0") ? context.getString(R.string.free)
                : plan.getDays() + " " + context.getString(R.string.day_by) + plan.getPrice() + " " + context.getString(R.string.s_p));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the clicked row, while view is the PostActionView field.
                view.doTask(plan.getId(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }
}
