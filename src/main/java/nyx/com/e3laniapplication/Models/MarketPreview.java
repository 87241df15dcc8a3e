/*
 * Holds one market for the feed: its display name, four picture strings and the PublicMarket it
 * belongs to. The constructor sets every field once, and nothing changes them afterwards; only the
 * getters read them.
 */
package nyx.com.e3laniapplication.Models;

import nyx.com.e3laniapplication.Models.RetrofitModels.PublicMarket;

/**
 * A featured market shown in the feed with four of its pictures.
 */
public class MarketPreview {
    private String id, name, pic1, pic2, pic3, pic4;
    /**
     * The whole market travels with the preview, so getMarket gives callers the full PublicMarket
     * and not only its name and pictures.
     */
    private PublicMarket market;

    public MarketPreview(String id, String name, String pic1, String pic2, String pic3, String pic4, PublicMarket market) {
        this.id = id;
        this.name = name;
        this.pic1 = pic1;
        this.pic2 = pic2;
        this.pic3 = pic3;
        this.pic4 = pic4;
        this.market = market;
    }

    public String getName() {
        return name;
    }

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public String getPic4() {
        return pic4;
    }

    public PublicMarket getMarket() {
        return market;
    }
}
