package bridge;

import android.content.Context;
import android.content.Intent;

/** What the page's bridge needs from the screen that hosts the page. */
public interface WebHost {
    Context getApplicationContext();

    void runOnUiThread(Runnable action);

    void pushStateToWeb();

    boolean shouldRequestNotificationPermission();

    void askSmsPermission();

    void askNotificationPermission();

    void purchase(String productId);

    /** Starts intent, or fallback when intent can't be started. */
    void openScreen(Intent intent, Intent fallback);
}
