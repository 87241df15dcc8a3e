package nyx.com.e3laniapplication.Models.RetrofitModels;

import java.io.Serializable;

/**
 * A raw contact entry; contact_method picks the item type built from it (see ContactMethodFactory).
 */
public class ContactModel implements Serializable {
    private String id, icon, name, value, details;
    /**
     * contact_method is the int code that ContactMethodFactory switches on; Gson leaves it 0 when
     * the key is missing.
     */
    private int contact_method;

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDetails() {
        return details;
    }

    public int getContact_method() {
        return contact_method;
    }
}
