package nyx.com.e3laniapplication.Adapters;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utility {

    /**
     * Grid columns that fit the screen width, one per 180dp.
     */
    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        // Example: 1080 px wide at density 3 is 360 dp, which gives 2 columns. A narrow screen
        // still gets 1.
        return Math.max(1, (int) (dpWidth / 180));
    }
}
