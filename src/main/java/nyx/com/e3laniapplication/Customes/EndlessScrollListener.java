package nyx.com.e3laniapplication.Customes;

/**
 * Gets every scroll of an EndlessScrollView; list screens load their next page when the
 * scroll reaches the end of the content.
 */
public interface EndlessScrollListener {
    /**
     * x and y are the new scroll offsets, and oldx and oldy are the previous ones.
     */
    void onScrollChanged(EndlessScrollView scrollView, int x, int y, int oldx, int oldy);
}
