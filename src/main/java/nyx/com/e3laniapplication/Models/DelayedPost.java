/*
 * Holds a whole ad draft as plain fields so that it can be written to the device and rebuilt
 * later. The constructor takes every field and there are no setters, so a draft is fixed once
 * made.
 */
package nyx.com.e3laniapplication.Models;

import java.util.ArrayList;

/**
 * An ad kept on the device until it is uploaded. The field names are the keys
 * SharedPrefManager.readDelayedPost reads back; cover is the index of the cover in pics.
 */
public class DelayedPost {
    /**
     * Every scalar value is a string, including price, city, market, plan and the cover index. For
     * example, cover "2" points at pics[2].
     */
    private String title, desc, price, city, address, cover, phone, market, plan;
    /**
     * Picture references, in the order that cover counts in.
     */
    private String[] pics;
    /**
     * The attributes chosen for the ad, kept with their display names and values.
     */
    private ArrayList<AdAttributeNoTransit> attributes;
    private String category;

    public DelayedPost(String title, String desc, String price, String city, String address, String cover, String phone, String market, String plan, String[] pics, ArrayList<AdAttributeNoTransit> attributes, String category) {
        this.title = title;
        this.desc = desc;
        this.price = price;
        this.city = city;
        this.address = address;
        this.cover = cover;
        this.phone = phone;
        this.market = market;
        this.plan = plan;
        this.pics = pics;
        this.attributes = attributes;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getCover() {
        return cover;
    }

    public String getPhone() {
        return phone;
    }

    public String getMarket() {
        return market;
    }

    public String getPlan() {
        return plan;
    }

    /**
     * The array is returned as held, not copied, so changes made through it reach this draft.
     */
    public String[] getPics() {
        return pics;
    }

    public ArrayList<AdAttributeNoTransit> getAttributes() {
        return attributes;
    }

    public String getCategory() {
        return category;
    }
}
