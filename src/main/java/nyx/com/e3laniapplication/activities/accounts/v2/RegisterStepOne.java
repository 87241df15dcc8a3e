/*
 * Collects a phone number, runs a separate SMS request screen, then makes sure the app may receive
 * SMS before asking the server to send a code and opening the second registration step. The click
 * handler stores the last nine characters of the typed number in the phone field, and Go starts
 * the SMS screen with request code 1. When that screen returns RESULT_OK, requestPermissions
 * either proceeds at once or issues a runtime request. A granted result comes back through
 * onRequestPermissionsResult, which calls requestPermissions again so that the granted branch
 * runs. sendSMS and the second step both read the stored phone field.
 */
package nyx.com.e3laniapplication.activities.accounts.v2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;
import nyx.com.e3laniapplication.activities.messages.RequestSMSActivity;
import nyx.com.e3laniapplication.helper.v3.BackgroundServices;
import nyx.com.e3laniapplication.helper.v3.ConnectionUtils;
import nyx.com.e3laniapplication.helper.v3.PostAction;
import nyx.com.e3laniapplication.api.APIUrl;

import org.json.JSONException;

public class RegisterStepOne extends MainActivity {

    /**
     * Request code passed to the runtime permission request and matched in
     * onRequestPermissionsResult; it is separate from the code 1 used for the SMS screen.
     */
    private static final int PERMISSIONS_REQUEST_RECEIVE_SMS = 0;
     /**
      * Set to 0 when a runtime request is issued and to 1 once the permission is found granted; -1
      * means no check has run yet.
      */
     int graned = -1;
    int RC_SIGN_IN = 82639;
    /**
     * Nine-character number saved by the click handler; it must be set before onActivityResult
     * runs, because requestPermissions and sendSMS read it.
     */
    String phone;

    private static final String EMAIL = "email";

    /**
     * Requests the given permission.
     * If it is already granted, the verification SMS is sent and the second registration step is opened.
     */
    private void requestPermissions(final String permission, int request_code) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            graned = 0;
            // No rationale is shown; a permission denied before is requested again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, request_code);

            } else {
                // Permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, new String[]{permission}, request_code);

            }
        } else {
            // Only this branch sends the code and opens step two, so a denied permission leaves
            // the user on this screen with no request sent to the server.
            graned = 1;
            sendSMS(phone);
            Intent intent = new Intent(this, RegisterStepTwo.class);
            intent.putExtra("phone",phone);
            startActivity(intent);

        }
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_RECEIVE_SMS) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Re-checks instead of proceeding directly, so the send-and-open path lives in one
                // place; a denial or an empty result does nothing.
                requestPermissions(Manifest.permission.RECEIVE_SMS, PERMISSIONS_REQUEST_RECEIVE_SMS);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step_one);


        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(Scopes.DRIVE_APPFOLDER))
                .build();


        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ConnectionUtils.isNetworkAvailable(getApplicationContext()))
                {
                    Toast.makeText(RegisterStepOne.this, R.string.connect_plz, Toast.LENGTH_SHORT).show();
                    return;
                }
                phone = ((EditText)findViewById(R.id.phone)).getText().toString().trim();
                // Numbers shorter than nine characters are rejected; longer ones keep only their
                // last nine, so 0991234567 becomes 991234567.
                if(phone.length() < 9)
                {
                    findViewById(R.id.phone).requestFocus();
                    Toast.makeText(RegisterStepOne.this, R.string.correct_phone, Toast.LENGTH_SHORT).show();
                    return;
                }
                else
                {
                    phone = phone.substring((phone.length()-9));
                }

                Go();

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the screen started by Go, with request code 1, moves on to
        // the permission check.
        if(requestCode == 1 && resultCode == RESULT_OK)
        {
            requestPermissions(Manifest.permission.RECEIVE_SMS, PERMISSIONS_REQUEST_RECEIVE_SMS);
        }
    }

    void  Go()
    {
        startActivityForResult(new Intent(this,RequestSMSActivity.class),1);
    }




    void sendSMS(String phone)
    {

        // Builds the GET url from the server base, the 963 prefix and the last nine characters,
        // e.g. 991234567 gives .../req2/963991234567; the reply is only logged.
        BackgroundServices.getInstance(this).setBaseUrl(APIUrl.SERVER + "api/public/api/v2/phones/req2/963" + phone.substring(phone.length() - 9))
                .CallGet(new PostAction() {
                    @Override
                    public void whenFinished(String result, String error) throws JSONException {
                        Log.e("SMS",result);
                    }
                });

    }



}
