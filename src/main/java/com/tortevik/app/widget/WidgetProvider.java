package com.tortevik.app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import app.widget.WidgetRegistry;
import app.widget.WidgetRenderer;

/**
 * What the six home-screen widgets share: each update renders its views, the first placed widget
 * schedules the periodic refresh, and the last one removed resets the shared state.
 */
public abstract class WidgetProvider extends AppWidgetProvider {
    public abstract RemoteViews render(Context context);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = render(context);
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onEnabled(Context context) {
        WidgetRenderer.schedulePeriodicRefresh(context);
    }

    @Override
    public void onDisabled(Context context) {
        WidgetRegistry.onProviderDisabled(context, getClass());
    }
}
