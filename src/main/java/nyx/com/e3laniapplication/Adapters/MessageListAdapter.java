/*
 * Lays out BaseMessage items as chat bubbles in row_message rows. Each bind compares the sender id
 * with the logged-in user's id from SharedPrefManager to choose the side, bubble background,
 * opacity and time line. The nested MyView and its create factory are also used by
 * SupportMessageListAdapter, so changes to the row layout or its view ids affect both chats.
 */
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

import nyx.com.e3laniapplication.Models.BaseMessage;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.helper.SharedPrefManager;

/**
 * The messages of one ad chat: the user's own on the end side, faded until the server confirms
 * them; the other person's on the start side.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MyView> {

    private Context context;
    private ArrayList<BaseMessage> messages;

    /** A row of row_message; the support chat's rows are the same. */
    public static class MyView extends RecyclerView.ViewHolder {
        public LinearLayout row;
        public TextView text, time;

        public MyView(View view) {
            super(view);
            row = (LinearLayout) view.findViewById(R.id.message_row);
            text = (TextView) view.findViewById(R.id.message_text);
            time = (TextView) view.findViewById(R.id.message_time);
        }

        /**
         * Package-private factory that inflates row_message without attaching it, so that
         * RecyclerView adds the view itself.
         */
        static MyView create(ViewGroup parent) {
            return new MyView(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_message, parent, false));
        }
    }

    public MessageListAdapter(Context context, ArrayList<BaseMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        return MyView.create(parent);
    }

    @Override
    public void onBindViewHolder(MyView holder, int position) {
        BaseMessage message = messages.get(position);
        // Evaluated on every bind. It needs a stored user, and getSender_id() must be non-null
        // because equals is called on it.
        boolean mine = message.getSender_id().equals(SharedPrefManager.getInstance(context).getUser().getUser_id());
        holder.row.setGravity(mine ? Gravity.END : Gravity.START);
        // Alpha is set on every bind, including 1 for other people's messages, so a recycled faded
        // row does not stay faded.
        holder.row.setAlpha(mine && !message.isReached() ? 0.5f : 1f);
        holder.text.setBackgroundResource(mine ? R.drawable.bg_button_read : R.drawable.bg_button);
        holder.text.setText(message.getMessage());
        // Own messages show only the date. Others show the sender name, " . ", then the date.
        holder.time.setText(mine ? message.getDate() : message.getSender_name() + " . " + message.getDate());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
