package com.tortevik.app.widget;

import android.content.Context;
import android.widget.RemoteViews;

import app.widget.WidgetRenderer;

public final class UpcomingWidget extends WidgetProvider {

    @Override
    public RemoteViews render(Context context) {
        return WidgetRenderer.buildUpcomingViews(context);
    }
}
