package com.tortevik.app.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.tortevik.app.R;

import app.widget.WidgetRenderer;

public final class CategoriesWidget extends WidgetProvider {
    /** The four category chips, in row order. */
    public static final int[] ROW_IDS = {R.id.category_row_0, R.id.category_row_1, R.id.category_row_2, R.id.category_row_3};

    @Override
    public RemoteViews render(Context context) {
        return WidgetRenderer.buildCategoriesViews(context);
    }
}
