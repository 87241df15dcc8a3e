/*
 * Shows chat conversations, one row per post with its title, last message date, sender name,
 * unread count and a circular picture. Rows with unread messages get a distinct background. It is
 * set on every bind, so recycled rows carry the right one. A tap resets that row to the read
 * background at once and opens the single-chat screen for the post. The screen receives the post
 * id, name, picture and the last sender as user_id.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import nyx.com.e3laniapplication.Models.RetrofitModels.ConverstaionRow;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.chats.SingleChatActivity;

public class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.MyViewHolder> {

    private List<ConverstaionRow> moviesList;
    private Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView post_title;
        public TextView last_msg;
        public TextView sender_name;
        public TextView msg_count;

        public ImageView icon;
        public LinearLayout row;

        public MyViewHolder(View view) {
            super(view);
            post_title = (TextView) view.findViewById(R.id.post_title);
            last_msg = (TextView) view.findViewById(R.id.last_message_time);
            sender_name= (TextView) view.findViewById(R.id.sender_name);
            msg_count= (TextView) view.findViewById(R.id.unread_count);
            icon = (ImageView) view.findViewById(R.id.post_pic);

            row = (LinearLayout) view.findViewById(R.id.conversation_layout);
        }
    }


    public ConversationsAdapter(List<ConverstaionRow> moviesList, Activity activity) {
        this.moviesList = moviesList;
        this.activity=activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_post_chats_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ConverstaionRow movie = moviesList.get(position);
        holder.post_title.setText(movie.getTitle());
        holder.last_msg.setText(movie.getLast_msg_date());
        holder.sender_name.setText(movie.getSender_name());
        // The unread count is compared as a String. "0" shows the no-new-messages text, and any
        // other value is shown before the new-message label, so "3" becomes 3, a space and that
        // label. A null count would throw here.
        holder.msg_count.setText(movie.getCount_unread().equals("0") ? activity.getString(R.string.no_new_messages) : movie.getCount_unread()+" "+activity.getString(R.string.new_message));
        // An empty picture string falls back to the bundled no_pic drawable, and both paths apply
        // the same circle crop. getPic must not return null.
        if(movie.getPic().equals("")){
            Glide.with(activity).load(ContextCompat.getDrawable(activity,R.drawable.no_pic)).apply(RequestOptions.circleCropTransform()).into(holder.icon);
        }else{
            Glide.with(activity).load(movie.getPic()).apply(RequestOptions.circleCropTransform()).into(holder.icon);
        }
        // The background is set on both branches because the holder may have been recycled from a
        // row of the other kind.
        if(!movie.getCount_unread().equals("0")){
            holder.row.setBackground(ContextCompat.getDrawable(activity,R.drawable.bg_button_read));
        }else{
            holder.row.setBackground(ContextCompat.getDrawable(activity,R.drawable.bg_button));
        }

        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the view changes here; the item's unread count is left as it was, so a
                // rebind before the list is reloaded shows the unread background again.
                holder.row.setBackground(ContextCompat.getDrawable(activity,R.drawable.bg_button));
                Intent n=new Intent(activity, SingleChatActivity.class);
                n.putExtra("post_id",movie.getPost_id());
                n.putExtra("post_name",movie.getTitle());
                n.putExtra("post_pic",movie.getPic());
                // The user_id extra carries the conversation's last sender.
                n.putExtra("user_id",movie.getLast_sender());
                activity.startActivity(n);
            }
        });

    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }
}
