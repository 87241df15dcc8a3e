/*
 * Maps a numeric contact-method code to the ContactItem subclass that handles clicks for it: 0
 * gives ExternalPhoneItem, 1 gives ExternalUrlItem, 2 gives ExternalMapItem, 3 gives
 * ExternalWhatsappItem and 4 gives ExternalAddressItem, each built from the same five strings.
 */
package nyx.com.e3laniapplication.Models.ContactsModels;

public class ContactMethodFactory {

    /**
     * Never returns null, because any other code, such as 7 or -1, reaches the final else and
     * yields a DefaultItem.
     */
    public static ContactItem build(String id, String icon, String name, String value, String details, int contactMethod) {

        if (contactMethod == 3) {
            return new ExternalWhatsappItem(id, icon, name, value, details);

        } else if (contactMethod == 2) {
            return new ExternalMapItem(id, icon, name, value, details);

        } else if (contactMethod == 0) {
            return new ExternalPhoneItem(id, icon, name, value, details);

        } else if (contactMethod == 1) {
            return new ExternalUrlItem(id, icon, name, value, details);

        } else if (contactMethod == 4) {
            return new ExternalAddressItem(id, icon, name, value, details);

        } else
            return new DefaultItem(id,icon,name,value,details);

    }
}
