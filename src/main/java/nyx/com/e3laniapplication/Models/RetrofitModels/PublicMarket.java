/*
 * Serializable model of a public market: descriptive strings, contact records, a statistics array,
 * an average rating and a list of view statistics. Four constructors cover different subsets of
 * the fields, and whatever a constructor skips stays null, or 0 for avg_rate, until a setter runs.
 * getContactItems converts the stored ContactModel list into clickable ContactItem objects through
 * ContactMethodFactory, keeping their order.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import java.io.Serializable;
import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.AdAttributeNoTransit;
import nyx.com.e3laniapplication.Models.ContactsModels.ContactItem;
import nyx.com.e3laniapplication.Models.ContactsModels.ContactMethodFactory;

public class PublicMarket implements Serializable {
    /**
     * num_ads and sum_views are kept as strings, not numbers. address, num_ads and sum_views are
     * set by no constructor, only by their setters.
     */
    private String id, name, description, icon, cover, city, cat_icon,phone,manager_id,address,num_ads,sum_views;
    /**
     * Package-private and set by no constructor, so it reads 0.0f until setAvg_rate assigns it.
     */
    float avg_rate;
    private ArrayList<ContactModel> contacts;
    private String[] statistics;
    /**
     * Read and written through getAtts and setAtts rather than accessors named after the field,
     * and no constructor sets it.
     */
    private ArrayList<AdAttributeNoTransit> views_statics;

    public ArrayList<AdAttributeNoTransit> getAtts() {
        return views_statics;
    }

    public void setAtts(ArrayList<AdAttributeNoTransit> views_statics) {
        this.views_statics = views_statics;
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNum_ads() {
        return num_ads;
    }

    public void setNum_ads(String num_ads) {
        this.num_ads = num_ads;
    }

    public float getAvg_rate() {
        return avg_rate;
    }

    public void setAvg_rate(float avg_rate) {
        this.avg_rate = avg_rate;
    }

    public String getSum_views() {
        return sum_views;
    }

    public void setSum_views(String sum_views) {
        this.sum_views = sum_views;
    }

    public String[] getStatistics() {
        return statistics;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getManager_id() {
        return manager_id;
    }

    public void setManager_id(String manager_id) {
        this.manager_id = manager_id;
    }

    /**
     * The fullest constructor and the only one that sets manager_id.
     */
    public PublicMarket(String id, String name, String description, String icon, String cover, String city, String cat_icon,  String phone, String manager_id, ArrayList<ContactModel> contacts, String[] statistics) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.cover = cover;
        this.city = city;
        this.cat_icon = cat_icon;
        this.phone = phone;
        this.manager_id = manager_id;
        this.contacts = contacts;
        this.statistics = statistics;
    }

    /**
     * Same as the fullest constructor except that manager_id stays null.
     */
    public PublicMarket(String id, String name, String description, String icon, String cover, String city, String cat_icon, String phone, ArrayList<ContactModel> contacts, String[] statistics) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.cover = cover;
        this.city = city;
        this.cat_icon = cat_icon;
        this.phone = phone;
        this.contacts = contacts;
        this.statistics = statistics;
    }

    public void setStatistics(String[] statistics) {
        this.statistics = statistics;
    }

    /**
     * Leaves out phone as well as manager_id, so both stay null.
     */
    public PublicMarket(String id, String name, String description, String icon, String cover, String city, String cat_icon, ArrayList<ContactModel> contacts, String[] statistics) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.cover = cover;
        this.city = city;
        this.cat_icon = cat_icon;
        this.contacts = contacts;
        this.statistics = statistics;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns a new list with one ContactItem per ContactModel, whose contact_method code picks
     * the subclass in ContactMethodFactory.build; for example, code 2 gives an ExternalMapItem.
     * contacts must not be null, and an empty list gives an empty result.
     */
    public ArrayList<ContactItem> getContactItems() {
        ArrayList<ContactItem> cs= new ArrayList<ContactItem>();
        for (int i = 0; i < contacts.size(); i++) {
            cs.add(ContactMethodFactory.build(contacts.get(i).getId(), contacts.get(i).getIcon()
                    , contacts.get(i).getName()
                    , contacts.get(i).getValue(), contacts.get(i).getDetails(), contacts.get(i).getContact_method()));
        }
        return cs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCat_icon() {
        return cat_icon;
    }

    public void setCat_icon(String cat_icon) {
        this.cat_icon = cat_icon;
    }

    public ArrayList<ContactModel> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<ContactModel> contacts) {
        this.contacts = contacts;
    }

    /**
     * Sets no statistics, phone or manager_id, so getStatistics returns null for objects built
     * this way until setStatistics is called.
     */
    public PublicMarket(String id, String name, String description, String icon, String cover, String city, String cat_icon, ArrayList<ContactModel> contacts) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.cover = cover;
        this.city = city;
        this.cat_icon = cat_icon;
        this.contacts = contacts;
    }

}
