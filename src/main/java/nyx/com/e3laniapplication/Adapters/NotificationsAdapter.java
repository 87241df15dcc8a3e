/*
 * Binds a raw list of notification maps to rows showing their title, body and date entries. Each
 * row's tap builds an Intent for SimpleMainActivity carrying the map's target_type and target_id
 * strings, and leaves the choice of what to open to that activity. The list is only read by
 * position, never changed.
 */
package nyx.com.e3laniapplication.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.main.SimpleMainActivity;

/**
 * The user's notifications (each a key/value map). A tap hands target_type and target_id to
 * SimpleMainActivity, which opens the target as it does for a push notification.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyView> {

    /**
     * Raw list. Each element is cast unchecked to Map<String, String> at bind time, so an element
     * that is not a Map throws ClassCastException there.
     */
    private ArrayList items;
    private Context context;

    public class MyView extends RecyclerView.ViewHolder {
        public TextView title, body, time;

        public MyView(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            body = (TextView) view.findViewById(R.id.desc);
            time = (TextView) view.findViewById(R.id.time);
        }
    }

    public NotificationsAdapter(ArrayList items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notification, parent, false);
        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(MyView holder, int position) {
        final Map<String, String> notification = (Map<String, String>) items.get(position);
        // A missing key gives null from the map, which the TextView shows as empty text.
        holder.title.setText(notification.get("title"));
        holder.body.setText(notification.get("body"));
        holder.time.setText(notification.get("date"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SimpleMainActivity.class);
                // Missing keys produce null extras. The extra names must match the ones the
                // receiving activity reads.
                intent.putExtra("target_type", notification.get("target_type"));
                intent.putExtra("target_id", notification.get("target_id"));
                // No FLAG_ACTIVITY_NEW_TASK is added, so the Context must be one that can start
                // activities directly, such as an Activity.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
