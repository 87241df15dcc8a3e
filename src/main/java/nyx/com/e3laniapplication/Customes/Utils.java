/*
 * Two static network helpers: isOnline reports whether the active network is connected, and the
 * dialog gives the user a route into system settings when it is not.
 */
package nyx.com.e3laniapplication.Customes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import nyx.com.e3laniapplication.R;

public class Utils {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so null counts as offline, as
        // does a network that exists but is still connecting.
        return info != null && info.isConnected();
    }

    /**
     * Tells the user there is no connection and offers to open the mobile data settings.
     */
    public static void displayMobileDataSettingsDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.no_internet)
                .setPositiveButton(R.string.connect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the screen named by Settings.ACTION_DATA_ROAMING_SETTINGS, started
                        // from the context passed in. The negative button has no listener, so it
                        // only closes the dialog.
                        context.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
