/*
 * Serializable model of a company holding its descriptive text, slide images, posts and raw
 * contact records. getContactItems turns each raw ContactModel into a clickable ContactItem
 * through ContactMethodFactory, keeping the list order. username and the two view counts are set
 * only through setters, and contacts is assigned by no member of this class.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import java.io.Serializable;
import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.CompanyItem;
import nyx.com.e3laniapplication.Models.ContactsModels.ContactItem;
import nyx.com.e3laniapplication.Models.ContactsModels.ContactMethodFactory;

public class Company implements Serializable{
    /**
     * num_views and num_views_text are separate strings; neither is worked out from the other
     * here.
     */
    private String id,num_views,num_views_text;
    private String name, description, icon;
    private String username;
    private String[] slides;
    private ArrayList<CompanyItem> posts;
    private ArrayList<ContactModel> contacts;

    public String getUsername() {
        return username;
    }

    public String getNum_views_text() {
        return num_views_text;
    }

    public void setNum_views_text(String num_views_text) {
        this.num_views_text = num_views_text;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNum_views() {
        return num_views;
    }

    public void setNum_views(String num_views) {
        this.num_views = num_views;
    }

    /**
     * Builds a new list on each call, with one item per contact in the same order and
     * contact_method choosing the subclass. contacts must already hold a list, or size() throws
     * NullPointerException; an empty list gives an empty result.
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

    /**
     * Leaves contacts, username and both view counts null.
     */
    public Company(String id, String name, String description, String icon, String[] slides, ArrayList<CompanyItem> posts) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.icon = icon;
        this.slides = slides;
        this.posts = posts;
    }
    public String getId() {
        return id;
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

    public String[] getSlides() {
        return slides;
    }

    public void setSlides(String[] slides) {
        this.slides = slides;
    }

    public ArrayList<CompanyItem> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<CompanyItem> posts) {
        this.posts = posts;
    }
}
