/*
 * Handles incoming Firebase Cloud Messaging messages and token refreshes. For each message it sets
 * the launcher badge, reads target_type and target_id from the data payload, and picks the
 * activity intent to open. External-path and company targets start their activity at once instead.
 * If the message carries a notification part, the chosen intent is attached to a posted system
 * notification and opens when tapped. On a new token it saves the token, subscribes to or leaves
 * topics based on the mute setting and login state, then broadcasts the token inside the app.
 */
package nyx.com.e3laniapplication.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.accounts.ProfileActivity;
import nyx.com.e3laniapplication.activities.chats.AdminChatActivity;
import nyx.com.e3laniapplication.activities.chats.SingleChatActivity;
import nyx.com.e3laniapplication.activities.details.CompanyActivity;
import nyx.com.e3laniapplication.activities.external.WebViewActivity;
import nyx.com.e3laniapplication.activities.infinites.MyAds;
import nyx.com.e3laniapplication.activities.loadings.GlobalLoading;
import nyx.com.e3laniapplication.activities.main.SimpleMainActivity;
import nyx.com.e3laniapplication.helper.SharedPrefManager;

import static nyx.com.e3laniapplication.helper.FirebaseIndexes.*;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FBE3LANI";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        // Sets the badge to exactly 1 on every message; counts do not add up across messages.
        ShortcutBadger.applyCount(this,1);

        // If target_type is missing, both values stay "-1". If only target_id is missing,
        // target_type is set and target_id stays "-1", which the parseInt and split calls below
        // then receive.
        String target_type = "-1";
        String target_id = "-1";

        // Used when no branch below replaces it, including support and account targets while no
        // user is logged in.
        Intent intenta = new Intent(getApplicationContext(), SimpleMainActivity.class);

        // get returns null for an absent key, so toString throws NullPointerException; the catch
        // swallows it and keeps the defaults.
        try {
            target_type = remoteMessage.getData().get("target_type").
                    toString();
            target_id = remoteMessage.getData().get("target_id").
                    toString();
        }
        catch (NullPointerException e)
        {

        }

        if(target_type.equals(NOTIFICATION_OPEN_SUPPORT))
        {
            if(SharedPrefManager.getInstance(this).IsUserLoggedIn())
                intenta=new Intent(getApplicationContext(), AdminChatActivity.class);
        }
        else if(target_type.equals(NOTIFICATION_EXTERNAL_PATH))
        {
            // Started right away without a tap, and intenta stays the main screen, so a
            // notification posted afterwards opens SimpleMainActivity instead of this page.
            Intent webIntent = new Intent(getApplicationContext(),WebViewActivity.class);
            webIntent.putExtra("website_address",target_id);
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(webIntent);
        }
         else if(target_type.equals(NOTIFICATION_OPEN_COMPANY)) {
            Intent companyIntent = new Intent(this, CompanyActivity.class);
            // CompanyActivity gets the id as a string and an empty url.
            companyIntent.putExtra("id",target_id);
            companyIntent.putExtra("url","");
            companyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(companyIntent);
        }
        else if(target_type.equals(NOTIFICATION_OPEN_ACCOUNT))
        {
            if(SharedPrefManager.getInstance(this).IsUserLoggedIn())
                intenta=new Intent(getApplicationContext(), ProfileActivity.class);
        }
        else if(target_type.equals(NOTIFICATION_OPEN_USER_MESSAGE))
        {
            // target_id holds "<user_id> <post_id>"
            String[] elements = target_id.split(" ");
            // For target_id "12 34", user_id is "12" and post_id is "34"; a value with no space
            // makes elements[1] throw ArrayIndexOutOfBoundsException.
            intenta = new Intent(getApplicationContext(),SingleChatActivity.class);
            intenta.putExtra("post_id",elements[1]);
            intenta.putExtra("post_name","");
            intenta.putExtra("post_pic","");
            intenta.putExtra("user_id",elements[0]);
            }
        else if(target_type.equals(NOTIFICATION_OPEN_MARKET))
        {
            intenta = new Intent(getApplicationContext(),GlobalLoading.class);
            // GlobalLoading gets w=6 for a market and w=3 for a post below; a non-numeric
            // target_id makes parseInt throw NumberFormatException out of this method.
            intenta.putExtra("w",6);
            intenta.putExtra("id",Integer.parseInt(target_id));
        }
        else if(target_type.equals(NOTIFICATION_OPEN_POST))
        {
            intenta= new Intent(this,GlobalLoading.class);
            intenta.putExtra("w",3);
            intenta.putExtra("id",Integer.parseInt(target_id));
        }
        else  if(target_type.equals(NOTIFICATION_POST_DELIVERED)) {
            // Clears the stored delayed post before the intent is pointed at the ads list.
            SharedPrefManager.getInstance(this).deleteDelayedPostPost();
            intenta = new Intent(this, MyAds.class);
        }

        // If the target activity already runs in the task, the activities above it are closed and
        // the intent goes to that instance instead of a new one.
        intenta.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A data-only message has no title or text to show.
        if (remoteMessage.getNotification() == null)
            return;
    //show notification:
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*Request code*/, intenta,
                PendingIntent.FLAG_ONE_SHOT);

        // One fixed channel id, shared by the builder and the channel created below; on Android O
        // and later a notification needs an existing channel to be shown.
        String channelID = "testChannelId";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //O for oreo above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating an existing channel id on every message is allowed and keeps any
            // importance the user has changed.
            NotificationChannel channel = new NotificationChannel(channelID, "Default channel",
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }

        // Fixed id 0, so each new notification replaces the one shown before.
        notificationManager.notify(0 /* ID of notification */, builder.build());

    }

    /**
     * The token is only logged here. A mute value of "-1" leaves only the city topic, when logged
     * in, and keeps any public subscription. Any other value joins e3lani_public and, when logged
     * in, e3lani_city_ followed by the user's city id.
     */
    private void sendRegistrationToServer(String token) {
        SharedPrefManager pref= SharedPrefManager.getInstance(this);
        Log.e(TAG, "sendRegistrationToServer: "+token);

        if(pref.readData(SharedPrefManager.KEY_MUTE_NOTIFICATIONS).equals("-1")) {
            if (SharedPrefManager.getInstance(this).IsUserLoggedIn())
                FirebaseMessaging.getInstance().unsubscribeFromTopic("e3lani_city_" + SharedPrefManager.getInstance(this).getUser().getCity_id());

            Log.d(TAG, "firebase is not subscribed to e3lani topic");
        }
        else
        {
            FirebaseMessaging.getInstance().subscribeToTopic("e3lani_public");
            if (SharedPrefManager.getInstance(this).IsUserLoggedIn())
                FirebaseMessaging.getInstance().subscribeToTopic("e3lani_city_" + SharedPrefManager.getInstance(this).getUser().getCity_id());

            Log.d(TAG, "firebase subscribed to e3lani topic");
        }
    }
    private void storeRegIdInPref(String token) {
        Log.d(TAG, "firebase token generated");
        // Keeps the latest token in shared preferences under FIREBASE_TOKEN.
        SharedPrefManager.getInstance(this).saveData(token, SharedPrefManager.FIREBASE_TOKEN);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        storeRegIdInPref(token);
        sendRegistrationToServer(token);
        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Receivers registered through LocalBroadcastManager for "registrationComplete" read the
        // token from the "token" extra; the broadcast stays inside the app process.
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
