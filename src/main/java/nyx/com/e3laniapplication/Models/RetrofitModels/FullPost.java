/*
 * Holds one ad as parsed from a post-fetching response: text fields as strings, flags for the
 * viewer's like and rating, and lists of its pictures, related ads and attributes. setLiked is the
 * only setter, so isLiked is the one field that can change after parsing.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import java.io.Serializable;
import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.AdAttributeNoTransit;

/**
 * The whole ad as shown on its page. market_id is "-1" when the ad belongs to no market.
 */
public class FullPost implements Serializable {
    /**
     * Numbers such as price, num_views and the ids stay strings as sent, so callers must parse
     * them before any arithmetic.
     */
    private String id, cover_pic, title, details, price, city, cat_direct, cat_par, pic, ad_type,
            user_id, cat_id, num_views, market_id, attsString, phone, creation_date, address;
    /**
     * Gson matches these by field name, so the JSON keys must be exactly isLiked and isRated; a
     * missing key leaves false.
     */
    private boolean isLiked, isRated;
    /**
     * Mean rating; stays 0.0 when the key is missing, since the default constructor leaves the
     * primitive at its default.
     */
    private double avg_ratings;
    /**
     * These lists are null, not empty, when the response omits them, so callers must check before
     * iterating.
     */
    private ArrayList<AdPic> pics;
    /**
     * Related ads use the same AdPreview type as paged ad lists.
     */
    private ArrayList<AdPreview> related;
    private ArrayList<AdAttributeNoTransit> attributes;

    public String getId() {
        return id;
    }

    public String getCover_pic() {
        return cover_pic;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getPrice() {
        return price;
    }

    public String getCity() {
        return city;
    }

    public String getCat_direct() {
        return cat_direct;
    }

    public String getCat_par() {
        return cat_par;
    }

    public String getPic() {
        return pic;
    }

    public String getAd_type() {
        return ad_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getNum_views() {
        return num_views;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    public double getAvg_ratings() {
        return avg_ratings;
    }

    public String getMarket_id() {
        return market_id;
    }

    public String getAttsString() {
        return attsString;
    }

    public String getPhone() {
        return phone;
    }

    public ArrayList<AdPic> getPics() {
        return pics;
    }

    public ArrayList<AdPreview> getRelated() {
        return related;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public String getAddress() {
        return address;
    }

    public boolean isRated() {
        return isRated;
    }

    public ArrayList<AdAttributeNoTransit> getAttributes() {
        return attributes;
    }
}
