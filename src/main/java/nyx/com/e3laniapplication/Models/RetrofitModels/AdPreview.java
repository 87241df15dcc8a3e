/*
 * Serializable model of one ad, filled either field by field or from a JSON object, and optionally
 * carrying the full post decoded with Gson. Most values are kept as strings exactly as received.
 * num_views and isLiked are typed, and avg_ratings is converted to a float only when it is read.
 * Identity rests on id alone: equals and hashCode both use only that field, so two previews of the
 * same ad count as one in sets and maps whatever their other fields hold.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad model holding the preview information and, when present, the full post.
 */

public class AdPreview implements Serializable{
    /**
     * Starts as "?" and is set by neither constructor; only setStatus_string changes it.
     */
    private String status_string = "?";

    private String
            id,
            cover_pic,
            title,
            details,
            price,
            city,
            cat_id,
            par_id,
            pic,
            cat_direct,
            cat_par,
            status,
            ad_type,
            user_id,
            post_cat,
            avg_ratings,
            creation_date;
    private boolean isLiked;
    int num_views;
    /**
     * Stays null unless the JSON constructor finds a usable "full" entry; the field-by-field
     * constructor never sets it.
     */
    public FullPost full;

    /**
     * Leaves creation_date and full null because neither is a parameter. In the parameter order,
     * num_views and isLiked come before avg_ratings.
     */
    public AdPreview(String id,
                     String cover_pic,
                     String title,
                     String details,
                     String price,
                     String city,
                     String cat_id,
                     String par_id,
                     String pic,
                     String cat_direct,
                     String cat_par,
                     String status,
                     String ad_type,
                     String user_id,
                     String post_cat,
                     int num_views,
                     boolean isLiked, String avg_ratings) {
        this.id = id;
        this.cover_pic = cover_pic;
        this.title = title;
        this.details = details;
        this.price = price;
        this.city = city;
        this.cat_id = cat_id;
        this.par_id = par_id;
        this.pic = pic;
        this.cat_direct = cat_direct;
        this.cat_par = cat_par;
        this.status = status;
        this.ad_type = ad_type;
        this.user_id = user_id;
        this.post_cat = post_cat;
        this.num_views = num_views;
        this.isLiked = isLiked;
        this.avg_ratings=avg_ratings;
    }

    /**
     * Every key read here is required: getString, getInt and getBoolean throw JSONException when a
     * key is missing, so any absent field, creation_date included, stops construction.
     */
    public AdPreview(JSONObject object) throws JSONException {

        this.id = object.getString("id");
        this.cover_pic = object.getString("cover_pic");
        this.title =object.getString("title");
        this.details = object.getString("details");
        this.price = object.getString("price");
        this.city = object.getString("city");
        this.cat_id = object.getString("cat_id");
        this.par_id = object.getString("par_id");
        this.pic = object.getString("pic");
        this.cat_direct = object.getString("cat_direct");
        this.cat_par = object.getString("cat_par");
        this.status = object.getString("status");
        this.ad_type = object.getString("ad_type");
        this.user_id = object.getString("user_id");
        this.post_cat = object.getString("post_cat");
        this.num_views = object.getInt("num_views");
        this.isLiked = object.getBoolean("isLiked");
        this.avg_ratings=object.getString("avg_ratings");
        this.creation_date=object.getString("creation_date");
        // A JSON null stored under "full" reads back as the text "null", which the second test
        // skips. Any other value's text is passed to Gson and decoded into FullPost.
        if (object.getString("full") != null && !object.getString("full").equals("null")) {
            this.full = fromJson(object.getString("full"));
        }

    }

    public int getNum_views() {
        return num_views;
    }

    public String getStatus_string() {
        return status_string;
    }

    public void setStatus_string(String status_string) {
        this.status_string = status_string;
    }

    /**
     * The string is parsed on every call, so "4.5" gives 4.5f. A null value throws
     * NullPointerException, and non-numeric text throws NumberFormatException.
     */
    public float getAvg_ratings() {
        return Float.parseFloat(avg_ratings);
    }

    public void setAvg_ratings(String avg_ratings) {
        this.avg_ratings = avg_ratings;
    }

    public void setNum_views(int num_views) {
        this.num_views = num_views;
    }

    /**
     * Hashes only id, to match equals. It throws NullPointerException when id is null, and calling
     * setId while the object is in a HashSet or HashMap leaves it filed under the old hash.
     */
    public int hashCode()
    {
        return id.hashCode();
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    /**
     * Creates a new Gson on each call and maps the JSON text onto FullPost; it returns the result
     * and does not assign the full field itself.
     */
    public FullPost fromJson(String response) {
        return new Gson().fromJson(response, FullPost.class);
    }
    public String getUser_id() {
        return user_id;
    }

    public String getPost_cat() {
        return post_cat;
    }

    public void setPost_cat(String post_cat) {
        this.post_cat = post_cat;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAd_type() {
        return ad_type;
    }

    /**
     * Equal only to an object of exactly the same runtime class whose id is equal. Fields such as
     * title, price or isLiked play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdPreview that = (AdPreview) o;
        return id.equals(that.id);
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCover_pic() {
        return cover_pic;
    }

    public void setCover_pic(String cover_pic) {
        this.cover_pic = cover_pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getPar_id() {
        return par_id;
    }

    public void setPar_id(String par_id) {
        this.par_id = par_id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCat_direct() {
        return cat_direct;
    }

    public void setCat_direct(String cat_direct) {
        this.cat_direct = cat_direct;
    }

    public String getCat_par() {
        return cat_par;
    }

    public void setCat_par(String cat_par) {
        this.cat_par = cat_par;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
