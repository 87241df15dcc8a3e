package nyx.com.e3laniapplication.Models.RetrofitModels;

import java.io.Serializable;
import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.AdAttributeWithOptions;

/**
 * An ad as loaded by its owner for editing, with the plans it can be featured with.
 */
public class FullPostForEditing implements Serializable {
    private String id, title, details, price, phone, address;
    private ArrayList<AdPic> pics;
    private ArrayList<CustomPlan> plans;
    private ArrayList<AdAttributeWithOptions> attributes;

    public String getId() {
        return id;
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

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public ArrayList<AdPic> getPics() {
        return pics;
    }

    /**
     * Marks the picture at position as the only cover.
     */
    public void setfeatured(int position) {
        // Rewrites every picture, so any previous cover is cleared. A position outside 0..size-1
        // leaves no picture at "1". position indexes the same list getPics() returns. This throws
        // NullPointerException if pics was not sent.
        for (int i = 0; i < pics.size(); i++) {
            pics.get(i).setFeatured(i == position ? "1" : "0");
        }
    }

    public ArrayList<CustomPlan> getPlans() {
        return plans;
    }

    public ArrayList<AdAttributeWithOptions> getAttributes() {
        return attributes;
    }
}
