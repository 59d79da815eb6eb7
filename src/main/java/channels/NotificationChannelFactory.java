package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** Builds the app's notification channel under its fixed id. */
public abstract class NotificationChannelFactory {
    public static NotificationChannel create(String name) {
        return new NotificationChannel(ChannelHelper.CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
