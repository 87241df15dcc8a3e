package nyx.com.e3laniapplication.Models.RetrofitModels;

import java.io.Serializable;

/**
 * One picture of an ad; featured is "1" for the cover picture.
 */
public class AdPic implements Serializable {
    private String id, thumb_url, media_url, featured;

    public String getId() {
        return id;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public String getMedia_url() {
        return media_url;
    }

    public String getFeatured() {
        return featured;
    }

    /**
     * FullPostForEditing.setfeatured calls this to leave exactly one picture at "1" and all others
     * at "0".
     */
    public void setFeatured(String featured) {
        this.featured = featured;
    }
}
