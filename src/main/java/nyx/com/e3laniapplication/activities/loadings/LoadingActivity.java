/*
 * Routes the user out of the loading screen. handleFirebaseIfAny reads the target_type and
 * target_id extras of the launching intent and starts the screen that type names. It returns true
 * for any recognised type, and false when the extras are absent or the type is unknown. Support,
 * account and user-message targets need a logged-in user; without one they show a toast but still
 * report true. Once permission request 1 is granted, onRequestPermissionsResult moves on to
 * TimeLineActivity and finishes this screen, and onCreate resets the launcher badge to zero.
 */
package nyx.com.e3laniapplication.activities.loadings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import me.leolin.shortcutbadger.ShortcutBadger;

import nyx.com.e3laniapplication.R;
import nyx.com.e3laniapplication.activities.abstracts.MainActivity;
import nyx.com.e3laniapplication.activities.accounts.ProfileActivity;
import nyx.com.e3laniapplication.activities.chats.AdminChatActivity;
import nyx.com.e3laniapplication.activities.chats.SingleChatActivity;
import nyx.com.e3laniapplication.activities.details.CompanyActivity;
import nyx.com.e3laniapplication.activities.external.WebViewActivity;
import nyx.com.e3laniapplication.activities.main.TimeLineActivity;
import nyx.com.e3laniapplication.helper.FirebaseIndexes;
import nyx.com.e3laniapplication.helper.SharedPrefManager;

public class LoadingActivity extends MainActivity {

    TextView news;

    // Opens the screen named by a notification's extras; returns true when one was handled.
    boolean handleFirebaseIfAny() {

        ShortcutBadger.applyCount(this, 1);

        Intent ii = getIntent();
        // A launch without extras, such as one from the launcher icon, is not a notification open,
        // so nothing is started.
        if (ii == null || ii.getExtras() == null)
            return false;

        Bundle b = ii.getExtras();
        String target_id = b.getString("target_id");
        String target_type = b.getString("target_type");
        // Both keys must be present; if either is missing, the payload is not treated as a
        // navigation target.
        if (target_type == null || target_id == null)
            return false;

        Log.d("RRK89", target_type + " " + target_id);

        if (target_type.equals(FirebaseIndexes.NOTIFICATION_OPEN_SUPPORT)) {
            if (SharedPrefManager.getInstance(this).IsUserLoggedIn()) {
                startActivity(new Intent(this, AdminChatActivity.class));
            } else {
                Toast.makeText(this, R.string.login_to_continyue, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (target_type.equals(FirebaseIndexes.NOTIFICATION_OPEN_ACCOUNT)) {
            if (SharedPrefManager.getInstance(this).IsUserLoggedIn()) {
                startActivity(new Intent(this, ProfileActivity.class));
            } else {
                Toast.makeText(this, R.string.login_to_continyue, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (target_type.equals(FirebaseIndexes.NOTIFICATION_EXTERNAL_PATH)) {
            Intent myIntent = new Intent(this, WebViewActivity.class);
            myIntent.putExtra("website_address", target_id);
            startActivity(myIntent);
            String url = target_id;
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(myIntent);
            return true;
        } else if (target_type.equals(FirebaseIndexes.NOTIFICATION_OPEN_USER_MESSAGE)) {
            if (SharedPrefManager.getInstance(this).IsUserLoggedIn()) {
                // target_id holds "<user_id> <post_id>"
                String info[] = target_id.split(" ");
                // With target_id "12 345", info[0] "12" becomes user_id and info[1] "345" becomes
                // post_id. A value with no space splits into a single element, so reading info[1]
                // throws ArrayIndexOutOfBoundsException.
                Intent intent = new Intent(getApplicationContext(), SingleChatActivity.class);
                intent.putExtra("post_id", info[1]);
                intent.putExtra("post_name", "");
                intent.putExtra("post_pic", "");
                intent.putExtra("user_id", info[0]);
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.login_to_continyue, Toast.LENGTH_SHORT).show();
            }

            return true;
        } else if (target_type.equals(FirebaseIndexes.NOTIFICATION_OPEN_COMPANY)) {
            Intent intent = new Intent(this, CompanyActivity.class);
            intent.putExtra("id", target_id);
            intent.putExtra("url", "");
            startActivity(intent);

            return true;
        } else if (target_type.equals(FirebaseIndexes.NOTIFICATION_OPEN_MARKET)) {
            Intent intent = new Intent(this, GlobalLoading.class);
            // GlobalLoading receives w = 6 here and w = 3 for a post target, plus the numeric id.
            // target_id must be a decimal integer, or Integer.parseInt throws a
            // NumberFormatException that this method does not catch.
            intent.putExtra("w", 5 + 1);
            intent.putExtra("id", Integer.parseInt(target_id));
            startActivity(intent);

            return true;
        } else if (target_type.equals(FirebaseIndexes.NOTIFICATION_OPEN_POST)) {
            Intent intent = new Intent(this, GlobalLoading.class);
            intent.putExtra("w", 2 + 1);
            intent.putExtra("id", Integer.parseInt(target_id));
            startActivity(intent);
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShortcutBadger.applyCount(LoadingActivity.this,0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 is handled; any other code falls through and does nothing.
        switch (requestCode) {
            case 1: {

                // An empty grantResults, as when the request is interrupted, counts as a denial,
                // and only the first permission's result is checked.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, TimeLineActivity.class));
                    // Finishing keeps the loading screen out of the back stack, so pressing back
                    // from the timeline does not return here.
                    finish();
                } else {
                    Toast.makeText(this, R.string.u_cant_continue_witout_perm, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    private boolean check_required_permissions() {
        boolean haswirte = getApplicationContext().checkCallingOrSelfPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
        boolean hasread = getApplicationContext().checkCallingOrSelfPermission(
                "android.permission.READ_EXTERNAL_STORAGE") == 0;
        return haswirte && hasread;
    }

}
