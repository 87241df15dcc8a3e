/*
 * Holds static state shared across screens: the chosen category, its selected attributes, a market
 * and an origin code.
 */
package nyx.com.e3laniapplication.helper;

import java.util.ArrayList;

import nyx.com.e3laniapplication.Models.AdAttributeNoTransit;
import nyx.com.e3laniapplication.Models.MarketForCreation;
import nyx.com.e3laniapplication.Models.RetrofitModels.FullCategory;

public class Steppers {

    public static int refernceLink = -1;
    public static FullCategory category;
    public static ArrayList<AdAttributeNoTransit> selectedAttributes;
    public static MarketForCreation market;
    /**
     * Choosing a category always resets the selected attributes to a new empty list; refernceLink
     * stays -1 until the first call.
     */
    public static void setSelectedCategory(FullCategory cat, int from){
        category = cat;
        selectedAttributes = new ArrayList<>();
        refernceLink = from;
    }
}
