/*
 * Phone verification screen with two steps on one form. Tapping go_send validates the number and
 * asks the server to text a code. Typing a 6-character code then sends it with the number to the
 * verify endpoint and locks the inputs while the call runs. A verified number is saved to the
 * account through editEmailAndName, which stores the returned user and closes the screen, retrying
 * failed calls in a counted chain. Server replies are JSON: res_status decides success and
 * res_message is shown to the user.
 */
package nyx.com.e3laniapplication.activities.accounts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import nyx.com.e3laniapplication.Customes.PhoneEditText;
import nyx.com.e3laniapplication.Models.RetrofitModels.UserCreationResult;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.BackgroundServices;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;
import nyx.com.e3laniapplication.helper.v2.PostAction;
import nyx.com.e3laniapplication.api.APIUrl;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class VerifyPhoneActivity extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        final PhoneEditText input = (PhoneEditText)findViewById(R.id.input_phone);

        // A number passed in the "phone" extra pre-fills the field; without it, the field keeps
        // what the layout gives it.
        String number = getIntent().getStringExtra("phone");
        if (number != null)
        {
            input.setText(number);
        }

         final EditText code = (EditText)findViewById(R.id.code_input);
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on every edit, but only a length of exactly 6 starts verification. The code
            // field is disabled at once, so no further edit can re-trigger it until a failed reply
            // enables it again. For example, pasting 123456 verifies immediately, while 12345
            // waits for one more digit.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // verify automatically once the full 6-digit code is typed
                if (s.length()==6) {
                    code.setEnabled(false);
                    verifyPhone(input.getText().toString().trim(),s.toString() );
                    findViewById(R.id.loading).setVisibility(View.VISIBLE);
                    findViewById(R.id.resend_code).setEnabled(false);
                    findViewById(R.id.go_send).setEnabled(false);
                    input.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.go_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid number stops here with the button still enabled; otherwise the button
                // stays disabled until sendSMS gets a non-success reply.
                if (input.checkIfPhoneValid(VerifyPhoneActivity.this) == false)
                    return;
                v.setEnabled(false);
                sendSMS(input.getText().toString().trim());
            }
        });
    }

    void verifyPhone(final String phone, String code){
        // The number and code go into the URL path as typed; a success status leads straight to
        // editEmailAndName with that same number.
        BackgroundServices
                .getInstance(this)
                .CallGet(
                        APIUrl.SERVER + "api/public/api/v2/phones/verify/"+phone+"/"+code,new PostAction() {
                                @Override
                                public void whenFinished(String result) throws JSONException {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // getString throws JSONException when res_status is missing,
                                    // and whenFinished lets that exception propagate to its
                                    // caller.
                                    String success = jsonObject.getString("res_status");
                                    if (success.equals("success")){
                                        editEmailAndName(phone,0);

                                    }else {
                                        // On failure the inputs are enabled again, so the user can
                                        // enter a new code on this screen.
                                        Toast.makeText(VerifyPhoneActivity.this, new JSONObject(result).getString("res_message"), Toast.LENGTH_SHORT).show();
                                        findViewById(R.id.code_input).setEnabled(true);
                                        findViewById(R.id.input_phone).setEnabled(true);
                                        findViewById(R.id.resend_code).setEnabled(true);
                                        findViewById(R.id.go_send).setEnabled(true);
                                        findViewById(R.id.loading).setVisibility(View.GONE);
                                    }
                                }
                            });

    }
    public void editEmailAndName(final String phone, final int tries){
        // Sends the same update as the phone-entry screen: the stored user's id and token, the
        // "only_phone" argument and the verified number; go_save_phone is disabled during the call
        // and enabled when a reply arrives.
        Call<UserCreationResult> updateUser = ConnectionUtils.getServiceInstance(). updateUserEmailName( SharedPrefManager.getInstance(VerifyPhoneActivity.this).getUser().getUser_id(),SharedPrefManager.getInstance(VerifyPhoneActivity.this).getUser().getToken(),"only_phone","","",phone,"");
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
                if (response.body().getUser() != null) {
                    SharedPrefManager.getInstance(VerifyPhoneActivity.this).userLogin(response.body().getUser());
                    // The returned user replaces the stored one and the screen closes, returning
                    // to the activity beneath it.
                    finish();
                }
                else {
                    // A reply without a user only shows the server message and keeps the screen
                    // open.
                    Toast.makeText(VerifyPhoneActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            // Retries immediately with tries+1; from a first call with 0 there are at most 11
            // attempts, and only the last failure re-enables go_save_phone and shows the error
            // text.
            @Override
            public void onFailure(Call<UserCreationResult> call, Throwable t) {
                // retry up to 10 times before giving up
                if (tries<10)
                    editEmailAndName(phone,tries+1);
                else {
                    findViewById(R.id.go_save_phone).setEnabled(true);
                    Toast.makeText(VerifyPhoneActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Asks the server to send a code to the number; res_message is shown for every reply, and only
     * a non-success reply enables go_send again, so go_send stays disabled after a successful
     * send.
     */
    void sendSMS(String phone){
        BackgroundServices
                .getInstance(this)
                .CallGet(
                        APIUrl.SERVER + "api/public/api/v2/phones/req/"+phone,new PostAction() {
                            @Override
                            public void whenFinished(String result) throws JSONException {
                               JSONObject jsonObject = new JSONObject(result);
                               String success = jsonObject.getString("res_status");
                               Toast.makeText(VerifyPhoneActivity.this, new JSONObject(result).getString("res_message"), Toast.LENGTH_SHORT).show();
                                if (!success.equals("success")){
                                    Toast.makeText(VerifyPhoneActivity.this, new JSONObject(result).getString("res_message"), Toast.LENGTH_SHORT).show();
                                    findViewById(R.id.go_send).setEnabled(true);
                                }
                            }
                        });


    }
}
