package databinding;

/** The main screen's views: the root, which is also the swipe layout, and the WebView. */
public final class ExecutionRequest {
    public final Object root;
    public final Object swipeRefresh;
    public final Object webView;

    public ExecutionRequest(Object root, Object swipeRefresh, Object webView, int unused) {
        this.root = root;
        this.swipeRefresh = swipeRefresh;
        this.webView = webView;
    }
}
