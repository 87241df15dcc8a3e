package nyx.com.e3laniapplication.Models.ContactsModels;

import android.app.Activity;
import android.view.View;

/**
 * One way to reach a market or company; each kind decides what a click on it does.
 */
public abstract class ContactItem {
    private String id, icon, name, value, details;

    public ContactItem(String id, String icon, String name, String value, String details) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.value = value;
        this.details = details;
    }

    /**
     * The listener may be null, as DefaultItem returns, so callers must allow an item without one.
     */
    public abstract View.OnClickListener doAction(Activity activity);

    public String getId() {
        return id;
    }

    /**
     * getImg and getTitle return the icon and name fields.
     */
    public String getImg() {
        return icon;
    }

    public String getTitle() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDetails() {
        return details;
    }
}
