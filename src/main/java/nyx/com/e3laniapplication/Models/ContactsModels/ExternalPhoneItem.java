/*
 * A phone contact whose click handler opens the dialer prefilled with the value, leaving the call
 * itself to the user.
 */
package nyx.com.e3laniapplication.Models.ContactsModels;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Contact item that opens the dialer with its value.
 */
public class ExternalPhoneItem extends ContactItem {
    public ExternalPhoneItem(String id, String icon, String name, String value, String details) {
        super(id, icon, name, value, details);
    }

    @Override
    public View.OnClickListener doAction(final Activity activity) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_DIAL needs no call permission. The value is appended as stored, so 555123
                // becomes tel:555123.
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getValue())));
            }
        };
    }
}
