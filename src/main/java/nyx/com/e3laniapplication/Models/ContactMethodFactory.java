/*
 * Provides a static factory meant to turn a contact JSON object into a ContactItem; as written, it
 * returns null for every input.
 */
package nyx.com.e3laniapplication.Models;

import nyx.com.e3laniapplication.Models.ContactsModels.ContactItem;

import org.json.JSONObject;

public class ContactMethodFactory {

    public static ContactItem CreateContactModel(JSONObject jsonObject)
    {
        return null;
    }
}
