/*
 * A WhatsApp contact whose click handler hands the stored number and the calling activity to
 * PostActivity's static helper.
 */
package nyx.com.e3laniapplication.Models.ContactsModels;

import android.app.Activity;
import android.view.View;

import nyx.com.e3laniapplication.activities.details.posts.PostActivity;

/**
 * Contact item that opens a WhatsApp chat with the number in its value.
 */
public class ExternalWhatsappItem extends ContactItem {
    public ExternalWhatsappItem(String id, String icon, String name, String value, String details) {
        super(id, icon, name, value, details);
    }

    @Override
    public View.OnClickListener doAction(final Activity activity) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // The listener captures the activity given to doAction, so each handler is tied to
                // that activity. The number is passed on unchanged.
                PostActivity.accion_abrir_whatsapp(getValue(), activity);
            }
        };
    }
}
