package nyx.com.e3laniapplication.Adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.RetrofitModels.SupportMessage;
import nyx.com.e3laniapplication.R;

/**
 * The support chat: the user's messages on the end side, the admin's (sender "-1") on the start
 * side.
 */
public class SupportMessageListAdapter extends RecyclerView.Adapter<SupportMessageListAdapter.MyView> {

    private Context context;
    private ArrayList<SupportMessage> messages;

    public class MyView extends RecyclerView.ViewHolder {
        public LinearLayout row;
        public TextView text, time;

        public MyView(View view) {
            super(view);
            row = (LinearLayout) view.findViewById(R.id.message_row);
            text = (TextView) view.findViewById(R.id.message_text);
            time = (TextView) view.findViewById(R.id.message_time);
        }
    }

    public SupportMessageListAdapter(Context context, ArrayList<SupportMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_message, parent, false);
        return new MyView(itemView);
    }

    @Override
    public void onBindViewHolder(MyView holder, int position) {
        SupportMessage message = messages.get(position);
        boolean mine = !"-1".equals(message.getSender_id());
        holder.row.setGravity(mine ? Gravity.END : Gravity.START);
        holder.text.setBackgroundResource(mine ? R.drawable.bg_button_read : R.drawable.bg_button);
        holder.text.setText(message.getMessage());
        holder.time.setText(message.getDate());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
