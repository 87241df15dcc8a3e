/*
 * Reuses MessageListAdapter's row holder and its inflation to show SupportMessage items. It
 * decides sides by a fixed sender id rather than by the logged-in user. Unlike the ad chat, it
 * sets no alpha and shows no sender name. Each bind updates only gravity, background, text and
 * date.
 */
package nyx.com.e3laniapplication.Adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.RetrofitModels.SupportMessage;
import nyx.com.e3laniapplication.R;

/**
 * The support chat: the user's messages on the end side, the admin's (sender "-1") on the start
 * side.
 */
public class SupportMessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MyView> {

    private Context context;
    private ArrayList<SupportMessage> messages;

    public SupportMessageListAdapter(Context context, ArrayList<SupportMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public MessageListAdapter.MyView onCreateViewHolder(ViewGroup parent, int viewType) {
        return MessageListAdapter.MyView.create(parent);
    }

    @Override
    public void onBindViewHolder(MessageListAdapter.MyView holder, int position) {
        SupportMessage message = messages.get(position);
        // Written as "-1".equals(...) so that a null sender id does not throw and counts as the
        // user's own message.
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
