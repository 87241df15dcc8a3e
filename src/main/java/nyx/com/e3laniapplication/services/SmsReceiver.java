package nyx.com.e3laniapplication.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {
    /**
     * This is static so a binding reaches every receiver instance. Binding again replaces the
     * listener, and binding null stops delivery.
     */
    private static SmsListener mListener;
    private static final String TAG = SmsReceiver.class.getSimpleName();
    String digits;
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG, "Checking Sms");

        // Get all messages contain in the Intent
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        // A long SMS arrives as several PDUs, so the listener may be called once per part with
        // that part's digits.
        for (int i = 0; i < pdus.length; i++) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
            // The sender check ignores case and only tests the prefix, so "E3LANI-OTP" matches.
            isFromE3lani=sms.getDisplayOriginatingAddress().toLowerCase().trim().startsWith("e3lani");
            // Every non-digit is dropped, so "Code: 12-34" becomes "1234".
            digits=sms.getMessageBody().replaceAll("[^0-9]","");
            Log.d("SMS-e3lani",digits);
            // Only a bound screen (the code entry) takes the code.
            if(isFromE3lani && mListener != null)
                mListener.messageReceived(digits);

        }
    }
    String lastValue;
    Boolean isFromE3lani ;
    //Client binds itself using this setter so that it gets notification about new sms
    public static void bindListener(SmsListener listener) {
        Log.d("SMS-e3lani","Binded");
        mListener = listener;
    }
}
