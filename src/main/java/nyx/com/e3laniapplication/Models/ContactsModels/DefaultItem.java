package nyx.com.e3laniapplication.Models.ContactsModels;

import android.app.Activity;
import android.view.View;

/**
 * A contact of an unknown kind: shown, but a click does nothing.
 */
public class DefaultItem extends ContactItem {
    public DefaultItem(String id, String icon, String name, String value, String details) {
        super(id, icon, name, value, details);
    }

    @Override
    public View.OnClickListener doAction(Activity activity) {
        // Null means the item has no action, but it is still listed.
        return null;
    }
}
