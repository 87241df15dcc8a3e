/*
 * Phone login screen. The typed number is checked and cut to its last 9 characters, and a code
 * request for it is sent to the server. RegisterStepTwo is then opened with the number prefixed by
 * 963 in its "phone" extra. The click handler stores the number in the phone field, and Go and
 * sendSMS read it from there.
 */
package nyx.com.e3laniapplication.activities.accounts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;
import nyx.com.e3laniapplication.activities.accounts.v2.RegisterStepTwo;
import nyx.com.e3laniapplication.helper.v2.BackgroundServices;
import nyx.com.e3laniapplication.helper.v2.PostAction;
import nyx.com.e3laniapplication.api.APIUrl;

import org.json.JSONException;

public class LoginActivity extends MainActivity {

    String phone ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step_one);

        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone =((EditText)findViewById(R.id.phone)).getText().toString().trim();
                // Trimmed input under 9 characters is rejected and focus is returned to the field;
                // longer input is cut, for example 0912345678 becomes 912345678.
                if (phone.length()<9){
                    findViewById(R.id.phone).requestFocus();
                    Toast.makeText(LoginActivity.this,R.string.correct_phone,Toast.LENGTH_SHORT).show();
                }
                else{
                    // keep only the last 9 digits of the local number
                    phone = phone.substring(phone.length() - 9);
                    Go();
                }
            }
        });
    }

    void Go(){
        // The code request does not block: RegisterStepTwo starts straight away without waiting
        // for the server reply, and this activity stays on the back stack.
        sendSMS(phone);
        Intent intent = new Intent(LoginActivity.this, RegisterStepTwo.class);
        intent.putExtra("phone", "963" + phone);
        startActivity(intent);

    }

    void sendSMS(String phone){
        Log.d("SMS-ka","Semding");
        // Only the server reply is logged; the request URL uses the same 963 prefix that Go puts
        // in the extra, so both carry the same 12-character number.
        BackgroundServices
                .getInstance(this)
                .CallGet(
                        APIUrl.SERVER + "api/public/api/v2/phones/req2/963"+phone,new PostAction() {
                            @Override
                            public void whenFinished(String result) throws JSONException {
                                Log.d("SMS-ka","went"+result);

                            }
                        });    }
}
