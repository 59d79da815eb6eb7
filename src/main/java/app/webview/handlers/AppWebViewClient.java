package app.webview.handlers;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tortevik.app.MainActivity;

/** Ends the swipe's spinner when a page has loaded, and hands the new page the native state. */
public final class AppWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ((SwipeRefreshLayout) activity.binding.swipeRefresh).setRefreshing(false);
        activity.pushStateToWeb();
    }
}
