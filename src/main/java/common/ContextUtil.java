package common;

import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

/** Small platform calls the screens share. */
public abstract class ContextUtil {
    /** True when a WebView implementation is loaded and the feature is known to this platform or it. */
    public static boolean isFeatureEnabled(String feature) {
        return WebViewCompat.getCurrentLoadedWebViewPackage() != null && WebViewFeature.isFeatureSupported(feature);
    }
}
