/*
 * Serializable container for one search's results: ads grouped in an AdsCollectionWrapper, plus
 * separate lists of markets and companies that share the Market type.
 */
package nyx.com.e3laniapplication.Models.RetrofitModels;

import java.io.Serializable;
import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.Market;

public class SearchResultsWrapper implements Serializable {
    AdsCollectionWrapper ads;
    ArrayList<Market> markets,companies;

    /**
     * Takes the three parts in the order ads, markets, companies. Swapping the two list arguments
     * would still compile, because both are ArrayList<Market>.
     */
    public SearchResultsWrapper(AdsCollectionWrapper ads, ArrayList<Market> markets, ArrayList<Market> compaines) {
        this.ads = ads;
        this.markets = markets;
        this.companies = compaines;
    }

    public ArrayList<Market> getMarkets() {
        return markets;
    }

    public void setMarkets(ArrayList<Market> markets) {
        this.markets = markets;
    }

    public ArrayList<Market> getCompanies() {
        return companies;
    }

    public void setCompanies(ArrayList<Market> companies) {
        this.companies = companies;
    }

    public AdsCollectionWrapper getAds() {
        return ads;
    }

    public void setAds(AdsCollectionWrapper ads) {
        this.ads = ads;
    }

}
