/*
 * Lazily creates one static list on the first call, shuffles it once, and returns that same
 * instance on every later call.
 */
package nyx.com.e3laniapplication.Models;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;

public class CategoriesUtils
{

    private static ArrayList<ImageTextIDItem> catsObjects
            = null;

    public static ArrayList<ImageTextIDItem> getCats(Activity myActivity)
    {
        if(catsObjects ==null) {
            catsObjects = new ArrayList<>();



            Collections.shuffle(catsObjects);

        }

        return catsObjects;
    }
}
