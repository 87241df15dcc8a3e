/*
 * Builds an AdPreview from a FullPost by passing the post's fields positionally to the AdPreview
 * constructor.
 */
package nyx.com.e3laniapplication.Models;

import nyx.com.e3laniapplication.Models.RetrofitModels.AdPreview;
import nyx.com.e3laniapplication.Models.RetrofitModels.FullPost;

public class PostFactory {


    public static AdPreview convertToAdPreview(FullPost fullPost)
    {
        // cat_direct and cat_par are each passed twice and a fixed "1" fills one slot. num_views
        // goes through parseInt, so a non-numeric value throws NumberFormatException. avg_ratings
        // is turned into text by string concatenation.
        return new AdPreview(fullPost.getId(),
                fullPost.getCover_pic(),
                fullPost.getTitle(),
                fullPost.getDetails(),
                fullPost.getPrice(),
                fullPost.getCity(),
                fullPost.getCat_direct(),
                fullPost.getCat_par(),
                fullPost.getPic(),
                fullPost.getCat_direct(),
                fullPost.getCat_par(),
                "1",
                fullPost.getAd_type(),
                fullPost.getUser_id(),
                fullPost.getCat_id(),
                Integer.parseInt(fullPost.getNum_views()),
                fullPost.isLiked(),
                ""+fullPost.getAvg_ratings());


    }

}
