package common;

import android.content.Context;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.tortevik.app.notify.NotifyWorker;

import kotlin.ResultKt;

/** Small platform calls the screens share. */
public abstract class ContextUtil {
    public static void configureWindow(Window window, boolean decorFitsSystemWindows) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
    }

    /** True when a WebView implementation is loaded and the feature is known to this platform or it. */
    public static boolean isFeatureEnabled(String feature) {
        return WebViewCompat.getCurrentLoadedWebViewPackage() != null && WebViewFeature.isFeatureSupported(feature);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** Wraps a caught throwable as a failed kotlin.Result value. */
    public static Object toFailure(Throwable throwable) {
        return ResultKt.createFailure(throwable);
    }

    /** Asks for a notification poll now; replace drops one that is still waiting. */
    public static void configureNotifications(Context context, boolean replace) {
        NotifyWorker.CONFIG.pollNow(context, replace);
    }
}
