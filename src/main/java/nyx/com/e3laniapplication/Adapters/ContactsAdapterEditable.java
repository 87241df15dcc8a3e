/*
 * Lists a market's contact entries, each with a delete button, and removes one through the server
 * after the user confirms. A tap on delete shows a yes/no dialog, and yes calls delContact. That
 * call sends the stored user's id and token, the hosting MarketControlPanel's market id, a fixed
 * "4" and the contact id. The isUpdating flag is shared by all rows, so only one deletion can be
 * in flight, and taps in the meantime get a please-wait toast. On a success status the item is
 * dropped from moviesList and the list redrawn; any other outcome only shows a message.
 */
package nyx.com.e3laniapplication.Adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import nyx.com.e3laniapplication.Models.ContactsModels.ContactItem;
import nyx.com.e3laniapplication.Models.RetrofitModels.ResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.details.market.MarketControlPanel;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ContactsAdapterEditable extends RecyclerView.Adapter<ContactsAdapterEditable.MyViewHolder> {


    /**
     * True from the start of a delete request until its response or failure arrives. Every row's
     * delete button and delContact read it.
     */
    boolean isUpdating=false;
    private List<ContactItem> moviesList;
    private Activity activity;

    RequestOptions options;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, details;
        public ImageView icon;
        public ImageButton delete;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.category_title);
            details= (TextView) view.findViewById(R.id.category_details);
            icon = (ImageView) view.findViewById(R.id.category_icon);
            delete = (ImageButton) view.findViewById(R.id.category_delete);
        }
    }


    public ContactsAdapterEditable(List<ContactItem> moviesList, Activity activity, RequestOptions options) {
        this.moviesList = moviesList;
        this.activity=activity;
        this.options=options;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_contact_item_horizontal_with_delete, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ContactItem movie = moviesList.get(position);
        holder.title.setText(movie.getTitle());
        if(movie.getDetails().trim().equals("")){
            holder.details.setVisibility(View.GONE);
        }else{
            holder.details.setVisibility(View.VISIBLE);
            holder.details.setText(movie.getDetails());
        }

        Glide.with(activity).load(movie.getImg()).into(holder.icon);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The flag is checked before the dialog is built. delContact checks it again,
                // because a dialog can stay open while another delete starts.
                if(isUpdating){
                    Toast.makeText(activity,R.string.please_wait,Toast.LENGTH_SHORT).show();
                }else{
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.deleting_contact)
                            .setMessage(R.string.r_u_sure_delete)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The tapped button and the position captured at bind time are
                                    // passed on. The button is disabled during the request, and
                                    // the position names the item to remove on success.
                                    delContact(movie.getId(),(ImageButton) v,position);
                                }})
                            .setNegativeButton(android.R.string.no, null).show();
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }

    /**
     * Precondition: the activity given to the constructor must be a MarketControlPanel, because
     * its market is read through a cast; any other activity throws ClassCastException here. The
     * string "4" is sent unchanged along with the ids.
     */
    public void delContact(String id, final ImageButton applyBtn, final int pos) {

        if(isUpdating){
            Toast.makeText(activity,R.string.please_wait,Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the asynchronous call, so a second tap before the reply is refused.
        isUpdating=true;
        applyBtn.setEnabled(false);

        ConnectionUtils.getServiceInstance().delContact(SharedPrefManager.getInstance(activity).getUser().getUser_id(),SharedPrefManager.getInstance(activity).getUser().getToken(),((MarketControlPanel)activity).market.getId(),"4",id).enqueue(new Callback<ResultWithToken>() {
            @Override
            public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {
                // Cleared at the start of every response, error or not, so the adapter does not
                // stay locked after a reply.
                isUpdating=false;

                applyBtn.setEnabled(true);
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A reply without a token skips the status check and only shows its message, so
                // nothing is removed.
                if(response.body().getToken()!=null) {

                    // Only the exact status success removes the item; any other status leaves the
                    // list unchanged and just shows the server's message.
                    if (response.body().getStatus().equals("success"))
                    {
                        // pos is the position captured when the row was bound.
                        // notifyDataSetChanged then rebinds every row, so later rows pick up their
                        // shifted positions.
                        moviesList.remove(pos);
                        notifyDataSetChanged();
                        Toast.makeText(activity, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(activity,response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(activity,response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResultWithToken> call, Throwable t) {
                isUpdating=false;
                applyBtn.setEnabled(true);
                Toast.makeText(activity,t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
