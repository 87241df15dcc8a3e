package nyx.com.e3laniapplication.Models.ContactsModels;

/**
 * A kind of contact a market can add; contact_target is the ContactMethodFactory code.
 */
public class ContactMethod {
    private String id, name, icon, contact_target;

    public ContactMethod(String id, String name, String icon, String contact_target) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.contact_target = contact_target;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * A null or non-numeric contact_target throws NumberFormatException.
     */
    public int getTargetParsed() {
        return Integer.parseInt(contact_target);
    }
}
