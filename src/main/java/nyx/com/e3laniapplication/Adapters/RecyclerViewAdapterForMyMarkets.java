package nyx.com.e3laniapplication.Adapters;

import android.content.Context;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * The user's own markets: a tap opens the market's control panel (GlobalLoading code 7).
 */
public class RecyclerViewAdapterForMyMarkets extends RecyclerViewAdapterForMarkets {

    public RecyclerViewAdapterForMyMarkets(ArrayList items, boolean grid, Context context, RequestOptions options) {
        super(items, grid, context, options);
        // Set right after super, before any bind, so every tap sends code 7.
        w = 7;
    }
}
