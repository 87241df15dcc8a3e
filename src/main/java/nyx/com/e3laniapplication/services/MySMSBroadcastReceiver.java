package nyx.com.e3laniapplication.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SMS Retriever receiver: passes the six-digit code of a retrieved message to the bound listener.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static: one listener for every receiver instance; a newer bind replaces the older one.
     */
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and so are messages while no listener is bound.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || mListener == null) return;
        Bundle extras = intent.getExtras();
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            // The message also carries the app hash, so only the first run of six digits is passed.
            Matcher m = Pattern.compile("\\d{6}").matcher(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, ""));
            // A longer run of digits gives its first six; a message without six digits passes
            // nothing.
            if (m.find()) mListener.messageReceived(m.group());
        }
    }

    public static void bindListener(SmsListener listener) {
        // Passing null unbinds, after which messages are ignored.
        mListener = listener;
    }
}
