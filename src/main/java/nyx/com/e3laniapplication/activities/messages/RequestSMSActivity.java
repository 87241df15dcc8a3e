package nyx.com.e3laniapplication.activities.messages;

import android.os.Bundle;
import android.view.View;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;

/**
 * Tells the user a code will come by SMS and why the SMS permission is asked. Continue returns
 * RESULT_OK to RegisterStepOne; cancel or back returns RESULT_CANCELED.
 */
public class RequestSMSActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_sms);
        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setResult must come before finish so that RequestSMSActivity's caller receives
                // RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no setResult here; an activity finished without one returns
                // RESULT_CANCELED, the same as Back.
                finish();
            }
        });
    }
}
