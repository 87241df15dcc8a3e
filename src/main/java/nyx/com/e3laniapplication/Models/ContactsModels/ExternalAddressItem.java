/*
 * Contact item whose click shows the stored text in a dialog instead of opening another screen.
 * The details string becomes the title and the value string becomes the message, under a fixed
 * icon and two buttons that only close the dialog.
 */
package nyx.com.e3laniapplication.Models.ContactsModels;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import nyx.com.e3laniapplication.R;

public class ExternalAddressItem extends ContactItem {
    public ExternalAddressItem(String id, String icon, String name, String value, String details) {
        super(id, icon, name, value, details);
    }

    /**
     * Each call returns a new listener that captures the activity and uses it as the dialog's
     * context when the click happens.
     */
    @Override
    public View.OnClickListener doAction(final Activity activity) {

        return new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder builder;
                // From API 21 on, the dialog is given the platform Material light dialog theme;
                // older devices get the builder's default theme from the activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setTitle(getDetails())
                        .setIcon(R.drawable.view_count)
                        .setMessage(getValue())
                        .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setNegativeButton("إغلاق", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();
            }
        };
    }
}
