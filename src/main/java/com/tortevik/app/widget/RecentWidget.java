package com.tortevik.app.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.tortevik.app.R;

import app.widget.WidgetRenderer;

public final class RecentWidget extends WidgetProvider {
    /** The three entry rows, and the title and amount of each, in row order. */
    public static final int[] ROW_IDS = {R.id.recent_row_0, R.id.recent_row_1, R.id.recent_row_2};
    public static final int[] TITLE_IDS = {R.id.recent_title_0, R.id.recent_title_1, R.id.recent_title_2};
    public static final int[] AMOUNT_IDS = {R.id.recent_amount_0, R.id.recent_amount_1, R.id.recent_amount_2};

    @Override
    public RemoteViews render(Context context) {
        return WidgetRenderer.buildRecentViews(context);
    }
}
