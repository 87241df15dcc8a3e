/*
 * Screen that asks for a phone number and saves it to the logged-in user's account. The click
 * handler strips '+' signs, rejects an empty number and hands the rest to editEmailAndName. That
 * method sends the update through the Retrofit service with the stored user id and token. A
 * returned user is saved as the logged-in user and the app restarts at TimeLineActivity. Failed
 * calls are retried in a chain that passes an attempt count along.
 */
package nyx.com.e3laniapplication.activities.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import nyx.com.e3laniapplication.Models.RetrofitModels.UserCreationResult;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.RootActivity;
import nyx.com.e3laniapplication.activities.main.TimeLineActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SignupNextStep extends RootActivity {
    boolean valid = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_next_step);
        findViewById(R.id.go_save_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every '+' is removed after trimming, so "+123 456" becomes "123 456"; inner
                // spaces are kept.
                String phone = ((EditText) findViewById(R.id.profile_phone_edit)).getText().toString().trim().replace("+", "");

                if (phone.equals("")) {
                    Toast.makeText(SignupNextStep.this, R.string.enter_ur_phone_here, Toast.LENGTH_SHORT).show();
                }
             else {
                    editEmailAndName(phone,0);
                }



            }
        });
    }
    public void editEmailAndName(final String phone, final int tries){
        // Uses the id and token of the user held by SharedPrefManager together with the
        // "only_phone" argument and the number; the button is disabled while the call is in flight
        // so a second tap cannot start a parallel request.
        Call<UserCreationResult> updateUser = ConnectionUtils.getServiceInstance(). updateUserEmailName( SharedPrefManager.getInstance(SignupNextStep.this).getUser().getUser_id(),SharedPrefManager.getInstance(SignupNextStep.this).getUser().getToken(),"only_phone","","",phone,"");
        findViewById(R.id.go_save_phone).setEnabled(false);
        updateUser.enqueue(new Callback<UserCreationResult>() {
            @Override
            public void onResponse(Call<UserCreationResult> call, Response<UserCreationResult> response) {
                findViewById(R.id.go_save_phone).setEnabled(true);
                // An error status brings no body and goes the way of a failed call.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // A body without a user carries only a server message, which is shown while the
                // screen stays open for another try.
                if (response.body().getUser() != null) {
                    SharedPrefManager.getInstance(SignupNextStep.this).userLogin(response.body().getUser());
                    Toast.makeText(SignupNextStep.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();

                    Intent i = new Intent(SignupNextStep.this, TimeLineActivity.class);
                    // NEW_TASK with CLEAR_TASK removes this screen and everything beneath it, so
                    // Back from the timeline exits instead of returning here.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                else {
                    Toast.makeText(SignupNextStep.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            // Each retry is a fresh call with tries+1 and no delay; starting from 0, the chain
            // makes at most 11 calls (tries 0 to 10), and only a failure at tries 10 re-enables
            // the button and shows the error text.
            @Override
            public void onFailure(Call<UserCreationResult> call, Throwable t) {
                // retry up to 10 times before giving up
                if (tries<10)
                editEmailAndName(phone,tries+1);
                else {
                    findViewById(R.id.go_save_phone).setEnabled(true);
                    Toast.makeText(SignupNextStep.this, t.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });

    }
}
