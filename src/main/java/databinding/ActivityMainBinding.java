package databinding;

/** The main screen's views: the root, which is also the swipe layout, and the WebView. */
public final class ActivityMainBinding {
    public final Object root;
    public final Object swipeRefresh;
    public final Object webView;

    public ActivityMainBinding(Object root, Object swipeRefresh, Object webView) {
        this.root = root;
        this.swipeRefresh = swipeRefresh;
        this.webView = webView;
    }
}
