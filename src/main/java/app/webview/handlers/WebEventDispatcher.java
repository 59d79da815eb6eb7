package app.webview.handlers;

import android.webkit.WebView;

import com.tortevik.app.MainActivity;

/**
 * Hands JSON to the page as a window event: kind 1 the native state ("tortevik:state"), kind 0
 * any other message ("tortevik:message"), with the JSON as the event's detail.
 */
public final class WebEventDispatcher implements Runnable {
    public final MainActivity activity;
    public final String json;
    public final int kind;

    public WebEventDispatcher(MainActivity activity, String json, int kind) {
        this.activity = activity;
        this.json = json;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.binding == null) {
            return;
        }
        String event = kind == 1 ? "tortevik:state" : "tortevik:message";
        ((WebView) activity.binding.webView).evaluateJavascript(
                "window.dispatchEvent(new CustomEvent('" + event + "', {detail: " + json + "}));", null);
    }
}
