package bridge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;

import app.widget.WidgetRegistry;

/**
 * The page's calls into the app, exposed as window.TortevikAndroid. Each call runs on the UI
 * thread and ends by pushing the state back to the page.
 */
public final class JsBridge {
    public final WebHost host;

    public JsBridge(WebHost host) {
        this.host = host;
    }

    private SharedPreferences prefs() {
        return host.getApplicationContext().getSharedPreferences("tortevik", Context.MODE_PRIVATE);
    }

    /** Stores the API token the panel hands over after login; widgets then show the account. */
    @JavascriptInterface
    public void pair(String token) {
        host.runOnUiThread(() -> {
            prefs().edit().putString("api_token", token).apply();
            WidgetRegistry.refreshAllWidgets(host.getApplicationContext());
            host.pushStateToWeb();
        });
    }

    @JavascriptInterface
    public void unpair() {
        host.runOnUiThread(() -> {
            prefs().edit().remove("api_token").apply();
            WidgetRegistry.refreshAllWidgets(host.getApplicationContext());
            host.pushStateToWeb();
        });
    }

    /** Turning forwarding on without RECEIVE_SMS asks for it first; the answer sets the flag. */
    @JavascriptInterface
    public void setForwarding(boolean enabled) {
        host.runOnUiThread(() -> {
            if (enabled && ContextCompat.checkSelfPermission(host.getApplicationContext(), "android.permission.RECEIVE_SMS") != PackageManager.PERMISSION_GRANTED) {
                host.askSmsPermission();
                return;
            }
            prefs().edit().putBoolean("forwarding_enabled", enabled).apply();
            host.pushStateToWeb();
        });
    }

    /** Asks for the notification permission while the system still lets the app ask, else opens its settings. */
    @JavascriptInterface
    public void requestNotificationPermission() {
        host.runOnUiThread(() -> {
            if (host.shouldRequestNotificationPermission()) {
                host.askNotificationPermission();
                return;
            }
            Context context = host.getApplicationContext();
            Intent settings = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            host.openScreen(settings, appDetails(context));
            host.pushStateToWeb();
        });
    }

    /** Opens a system screen by its action (battery, data saver, ...), else the app's details. */
    @JavascriptInterface
    public void openSystemScreen(String action) {
        host.runOnUiThread(() -> {
            Context context = host.getApplicationContext();
            host.openScreen(new Intent(action).setData(Uri.parse("package:" + context.getPackageName())), appDetails(context));
        });
    }

    /** The widgets' theme (dark, light or empty for the system's), palette and font, then a redraw. */
    @JavascriptInterface
    public void setWidgetAppearance(String theme, String palette, String font) {
        host.runOnUiThread(() -> {
            Context context = host.getApplicationContext();
            context.getSharedPreferences("tortevik_widget", Context.MODE_PRIVATE).edit()
                    .putString("panel_theme", theme != null ? theme : "")
                    .putString("panel_palette", palette != null ? palette : "")
                    .putString("panel_font", font != null ? font : "")
                    .apply();
            WidgetRegistry.refreshAllWidgets(context);
            host.pushStateToWeb();
        });
    }

    @JavascriptInterface
    public void purchase(String productId) {
        host.runOnUiThread(() -> host.purchase(productId));
    }

    private static Intent appDetails(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
    }
}
