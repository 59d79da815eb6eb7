/*
 * Sets the app-wide night mode to follow the system and, on API 26 and later, registers the app's
 * notification channel with a localized name and description.
 */
package com.tortevik.app;

import channels.NotificationChannelFactory;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

public final class TortevikApp extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Channels exist only from API 26. Creating a channel that already exists keeps the user's
        // settings and only updates its name and description, so repeating this on every launch
        // keeps user choices.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = NotificationChannelFactory.create(getString(2131755168));
                notificationChannel.setDescription(getString(2131755167));
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }
}
