package nyx.com.e3laniapplication.Adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * The home screen's markets tab: markets one per row.
 */
public class RecyclerViewAdapterForMarketsV2 extends RecyclerViewAdapterForMarkets {

    public RecyclerViewAdapterForMarketsV2(ArrayList items, Context context) {
        // One per row (grid false), with default Glide options; w stays at 6.
        super(items, false, context, null);
    }
}
