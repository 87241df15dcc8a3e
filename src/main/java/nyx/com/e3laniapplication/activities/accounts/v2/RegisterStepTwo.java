/*
 * Second registration step: waits for a six-character code, fills it from SMS when possible, and
 * exchanges the phone and code for a user session. onCreate starts a 60-second countdown that
 * shows a resend button when it ends. It also binds SMS listeners, one on MySMSBroadcastReceiver
 * after the SMS Retriever starts and one on SmsReceiver, and each writes incoming text into the
 * code field. Any change of that field reaches the TextWatcher, so typed and received codes take
 * the same path into login. login stores the returned user and replaces the task with the main
 * screen, or shows the server's message and lets the user edit the code again.
 */
package nyx.com.e3laniapplication.activities.accounts.v2;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Date;

import nyx.com.e3laniapplication.Models.RetrofitModels.User;
import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;
import nyx.com.e3laniapplication.activities.main.SimpleMainActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;
import nyx.com.e3laniapplication.helper.v2.BackgroundServices;
import nyx.com.e3laniapplication.helper.v2.ConnectionUtils;
import nyx.com.e3laniapplication.helper.v2.PostAction;
import nyx.com.e3laniapplication.services.MySMSBroadcastReceiver;
import nyx.com.e3laniapplication.services.SmsListener;
import nyx.com.e3laniapplication.services.SmsReceiver;
import nyx.com.e3laniapplication.api.APIUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStepTwo extends MainActivity {

    /**
     * Kept as a field so the resend handler can restart the same countdown after it finishes.
     */
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step_two);

        final TextView timerText = (TextView) findViewById(R.id.textView1);
        timer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {

                // Formats the remaining time as a date after the epoch and keeps only its seconds
                // field, so 59000 ms left shows 59.
                SimpleDateFormat df = new SimpleDateFormat("ss");
                timerText.setText(df.format(new Date(millisUntilFinished)));

            }

            public void onFinish() {
                // Resend becomes available only after the full countdown; its handler hides it
                // again and restarts the timer.
                findViewById(R.id.resend_code).setVisibility(View.VISIBLE);
            }
        };


        // setOnClickListener keeps only the last listener, so this empty one is replaced by the
        // handler set just below.
        findViewById(R.id.resend_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        findViewById(R.id.resend_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                view.setVisibility(View.GONE);
                timer.start();
                // The phone extra is the nine-character number from the first step; the request
                // uses the same last-nine rule and 963 prefix as there, and its reply is ignored.
                String phone = getIntent().getStringExtra("phone");
                BackgroundServices.getInstance(RegisterStepTwo.this).CallGet(APIUrl.SERVER + "api/public/api/v2/phones/req2/963"
                        + phone.substring(phone.length() - 9), new PostAction() {
                    @Override
                    public void whenFinished(String result) {
                    }
                });
            }
        });

        timer.start();


        SmsRetrieverClient client = SmsRetriever.getClient(this);
        // The MySMSBroadcastReceiver listener is bound only if the SMS Retriever starts; a failure
        // is just logged, and the SmsReceiver listener bound below does not depend on this result.
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void o) {
                MySMSBroadcastReceiver.bindListener(new SmsListener() {
                    @Override
                    public void messageReceived(final String message) {
                        ((EditText)findViewById(R.id.code)).setText(message);
                    }
                });
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d("SMS-GOT-Fail", e.getMessage());
            }
        });
        SmsReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(final String message) {
                ((EditText)findViewById(R.id.code)).setText(message);
            }
        });





        ((EditText)findViewById(R.id.code)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Login fires only when the text is exactly six characters long; text of any other
                // length, including a received message of another length, just stays in the field.
                if(charSequence.length() == 6) {
                    // Without a network the field is cleared; clearing re-enters this method with
                    // length 0, which does nothing, so the user must enter the code again.
                    if (!ConnectionUtils.isNetworkAvailable(getApplicationContext())) {
                        Toast.makeText(RegisterStepTwo.this.getApplicationContext(), R.string.connect_plz, Toast.LENGTH_SHORT).show();
                        ((EditText)findViewById(R.id.code)).setText("");
                        return;
                    }
                    ((EditText)findViewById(R.id.code)).setEnabled(false);
                    // The field is disabled first so further edits cannot start a second login
                    // while this one is pending; only a failure response enables it again.
                    login(getIntent().getStringExtra("phone"),charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }




    /*
    Main Login Action
     */

    void login(final String phone, String code)
    {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);

        // A missing or empty push token is sent as the literal text null, keeping the url's path
        // segments in place; e.g. phone 991234567, code 123456 and no token give
        // .../login/991234567/123456/null.
        String token = SharedPrefManager.getInstance(this).getFirebaseID();
        if(token == null || token.equals(""))
            token = "null";

        BackgroundServices.getInstance(this).CallGet(APIUrl.SERVER + "api/public/api/v2/phones/login/"+ phone + "/" + code + "/" + token,
                new PostAction() {
                    @Override
                    public void whenFinished(String result) throws JSONException {

                        // Any res_status other than success goes to the else branch; a missing key
                        // throws JSONException out of the callback.
                        if(new JSONObject(result).getString("res_status").equals("success"))
                        {


                            // All seven fields must be present in res_body, since getString throws
                            // on a missing key and the user would then not be saved.
                            JSONObject userJson = new JSONObject(result).getJSONObject("res_body");
                            User user = new User(
                                    userJson.getString("user_id"),
                                    userJson.getString("name"),
                                    userJson.getString("email"),
                                    userJson.getString("city_id"),
                                    userJson.getString("phone"),
                                    userJson.getString("token"),
                                    userJson.getString("last_login")
                            );
                            SharedPrefManager.getInstance(RegisterStepTwo.this).userLogin(user);
                            Intent intent = new Intent(RegisterStepTwo.this , SimpleMainActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes both registration screens
                            // from the back stack, so back does not return to them.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);


                        }
                        else
                        {
                            Toast.makeText(RegisterStepTwo.this, new JSONObject(result).getString("res_message"), Toast.LENGTH_SHORT).show();
                            // Hides the progress view shown at the start of login and enables the
                            // field disabled before the call, so a new code can be typed.
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            ((EditText)findViewById(R.id.code)).setEnabled(true);
                            return;
                        }


                    }
                });
    }





}
