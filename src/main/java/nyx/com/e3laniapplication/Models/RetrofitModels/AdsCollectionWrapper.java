package nyx.com.e3laniapplication.Models.RetrofitModels;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of ads with the total count of matches and how many remain after this page.
 */
public class AdsCollectionWrapper implements Serializable {
    private ArrayList<AdPreview> ads;
    /**
     * total counts matches across all pages; remaining counts what is left after this page, so
     * zero means this is the last page.
     */
    private int total, remaining;

    public ArrayList<AdPreview> getAds() {
        return ads;
    }

    public int getTotal() {
        return total;
    }

    public int getRemaining() {
        return remaining;
    }
}
