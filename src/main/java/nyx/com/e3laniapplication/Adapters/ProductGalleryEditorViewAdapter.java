/*
 * Backs the ad editor's photo list, showing each picture of a FullPostForEditing with delete and
 * "make cover" controls. Both actions call updatePostImage with a different change code, and both
 * go through the activity's isUpdating flag, so only one request runs at a time across all rows.
 * The radio buttons of bound rows are kept in the boxes array so a successful cover change can
 * uncheck them all directly. After a successful reply the adapter changes post.getPics() and calls
 * notifyDataSetChanged, and each row is then rebound from the pictures' featured flags.
 */
package nyx.com.e3laniapplication.Adapters;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import nyx.com.e3laniapplication.Models.RetrofitModels.AdPic;
import nyx.com.e3laniapplication.Models.RetrofitModels.FullPostForEditing;
import nyx.com.e3laniapplication.Models.RetrofitModels.ResultWithToken;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.edits.AdEditActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ProductGalleryEditorViewAdapter extends RecyclerView.Adapter<ProductGalleryEditorViewAdapter.MyView> {

    public FullPostForEditing post;
    public AdEditActivity context;

    public ProductGalleryEditorViewAdapter(AdEditActivity con, FullPostForEditing p) {
        context=con;
        post=p;
        // The array is sized once, to the picture count when the adapter is built, so slots exist
        // for every position bound afterwards.
        boxes=new RadioButton[post.getPics().size()];
    }

    @Override
    public MyView onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_photo_item_editor, parent, false);

        return new MyView(itemView);
    }
    /**
     * Holds the radio button of each bound row at its position; being static, one array is shared
     * by every instance and replaced by each new constructor call.
     */
    static RadioButton[] boxes;
    public class MyView extends RecyclerView.ViewHolder {

        public ImageView imageview;
        public Button delBtn,featuredBtn;
        RadioButton isFeatued;
        public MyView(View view) {
            super(view);
            imageview = (ImageView) view.findViewById(R.id.imageView1);
            delBtn=(Button)view.findViewById(R.id.delete_image);
            featuredBtn=(Button)view.findViewById(R.id.feature_image);
            isFeatued=(RadioButton)view.findViewById(R.id.is_featured);

        }
    }

    @Override
    public void onBindViewHolder(final MyView holder,
                                 final int position) {

        // A recycled holder overwrites the slot for its new position; an earlier slot can still
        // point to the same radio button.
        boxes[position]=holder.isFeatued;
        Glide.with(context).load(post.getPics().get(position).getThumb_url())
                .into(holder.imageview);
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            // A picture whose featured flag is "1" is the cover and is refused with a toast; any
            // other picture is deleted only after the user confirms the dialog.
            public void onClick(View view) {
                //remove
                if(post.getPics().get(position).getFeatured().equals("1")) {
                    Toast.makeText(context, R.string.u_cant_delete_cover_pic, Toast.LENGTH_SHORT).show();

                }else {

                    new AlertDialog.Builder(context)
                            .setTitle(R.string.delete_pic)
                            .setMessage(R.string.sure_u_wantta_delete_pic)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    deletePic(holder.delBtn,position);
                                }})
                            .setNegativeButton(android.R.string.no, null).show();
                }
            }
        });

        // The radio shows the picture's own featured flag, and the "make cover" button is disabled
        // for the current cover so it cannot be re-featured.
        holder.isFeatued.setChecked(post.getPics().get(position).getFeatured().equals("1"));
        if(holder.isFeatued.isChecked())
            holder.featuredBtn.setEnabled(false);
        else
            holder.featuredBtn.setEnabled(true);

        holder.featuredBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //setAsFeatured picture
                setPicAsFeatured(holder.featuredBtn,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return post.getPics().size();
    }

    public void deletePic(final Button button,final int position){
        // isUpdating lives on the activity, so a request started by another row or action also
        // blocks this one until its callback clears the flag.
        if(context.isUpdating) {
            Toast.makeText(context, R.string.please_wait, Toast.LENGTH_SHORT).show();
        }
        else {
            // The flag and the row's button are set before the call is queued and both are reset
            // in each callback path.
            context.isUpdating = true;
            button.setEnabled(false);
            // The request carries the post id, the stored user id and token, the delete change
            // code and the picture's own id.
            ConnectionUtils.getServiceInstance().updatePostImage(post.getId(), SharedPrefManager.getInstance(context).getUser().getUser_id(), SharedPrefManager.getInstance(context).getUser().getToken(), AdEditActivity.CHANGE_MEDIA_CODE_DELETE,post.getPics().get(position).getId())
                    .enqueue(new Callback<ResultWithToken>() {
                        @Override
                        public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {
                            context.isUpdating = false;
                            button.setEnabled(true);
                            // An error status brings no body and goes the way of a failed call.
                            if (response.body() == null) {
                                onFailure(call, new HttpException(response));
                                return;
                            }
                            // A non-null token marks success; otherwise the server's message is
                            // shown and the list is left as it is.
                            if (response.body().getToken() != null) {
                                //delete the position
                                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                // Removes the picture from the post's own list, so getItemCount
                                // drops by one and the full refresh rebinds every row at its new
                                // position.
                                post.getPics().remove(position);
                                notifyDataSetChanged();
                            }else {
                                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void onFailure(Call<ResultWithToken> call, Throwable t) {
                            // Network errors, and the HttpException built for a bodiless reply,
                            // both end here and show the exception message.
                            context.isUpdating = false;
                            button.setEnabled(true);

                            Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });


        }
    }



    public void setPicAsFeatured(final Button button,final int position){

        if(context.isUpdating) {

            Toast.makeText(context, R.string.please_wait, Toast.LENGTH_SHORT).show();
        }
        else {

            context.isUpdating = true;
            button.setEnabled(false);
            // Same request as deletePic but with the feature change code, naming the picture that
            // becomes the cover.
            ConnectionUtils.getServiceInstance().updatePostImage(post.getId(), SharedPrefManager.getInstance(context).getUser().getUser_id(), SharedPrefManager.getInstance(context).getUser().getToken(), AdEditActivity.CHANGE_MEDIA_CODE_FEATURE, post.getPics().get(position).getId())
                    .enqueue(new Callback<ResultWithToken>() {
                        @Override
                        public void onResponse(Call<ResultWithToken> call, Response<ResultWithToken> response) {
                            context.isUpdating = false;
                            button.setEnabled(true);

                            // A reply without a body goes to this callback's onFailure, which
                            // resets the flag and button a second time and shows the HttpException
                            // message.
                            if (response.body() == null) {
                                onFailure(call, new HttpException(response));
                                return;
                            }
                            if (response.body().getToken() != null) {
                                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                // Every stored radio button is unchecked first, then only the
                                // chosen position is checked, so at most one row looks like the
                                // cover straight away.
                                for (int i = 0; i < boxes.length; i++) {
                                    if (boxes[i] != null)
                                        boxes[i].setChecked(false);
                                }

                                if (boxes[position] != null)
                                    boxes[position].setChecked(true);
                                // The post model is updated too, because the full refresh below
                                // rebinds each row's radio and button state from the featured
                                // flags.
                                post.setfeatured(position);

                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void onFailure(Call<ResultWithToken> call, Throwable t) {
                            context.isUpdating = false;
                            button.setEnabled(true);

                            Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });


        }
    }
}
