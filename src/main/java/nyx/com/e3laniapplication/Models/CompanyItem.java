package nyx.com.e3laniapplication.Models;

import java.io.Serializable;

/**
 * A post on a company's page: post_type "1" is a picture, "3" a video at url.
 */
public class CompanyItem implements Serializable {
    /**
     * Every field is text, post_type included, so compare it with equals.
     */
    private String post_type, title, details, pic, url;

    public String getPost_type() {
        return post_type;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }
}
