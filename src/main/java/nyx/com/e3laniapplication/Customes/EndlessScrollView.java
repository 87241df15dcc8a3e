/*
 * Extends the support library's nested scroll view so that one listener hears every scroll change,
 * getting the view itself and the new and old offsets, which lets it compare the position with the
 * content height.
 */
package nyx.com.e3laniapplication.Customes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * A scroll view that passes each scroll change to its EndlessScrollListener.
 */
public class EndlessScrollView extends NestedScrollView {
    private EndlessScrollListener scrollViewListener;

    public EndlessScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(EndlessScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional, so until one is set, or after null is set, scrolling is
        // handled only by the parent.
        if (scrollViewListener != null)
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
    }
}
