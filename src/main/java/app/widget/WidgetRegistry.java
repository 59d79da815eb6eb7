/*
 * Maps six widget keys to their widget classes and offers helpers built on that table. Widget ids
 * come from AppWidgetManager, using a ComponentName for each class. refreshAllWidgets builds one
 * RemoteViews per placed type and pushes it to every id of that type. onProviderDisabled cancels
 * the periodic refresh work and wipes the widget preferences, keeping only the panel settings, but
 * only once no other registered type still has ids.
 */
package app.widget;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import androidx.work.WorkManager;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.tortevik.app.widget.BalanceWidget;
import com.tortevik.app.widget.BudgetWidget;
import com.tortevik.app.widget.CategoriesWidget;
import com.tortevik.app.widget.RecentWidget;
import com.tortevik.app.widget.SummaryWidget;
import com.tortevik.app.widget.UpcomingWidget;

import java.util.Collection;
import java.util.LinkedHashMap;

public abstract class WidgetRegistry {
    /**
     * Insertion-ordered, so every loop over it visits the types as summary, balance, budget,
     * upcoming, categories, recent.
     */
    public static final LinkedHashMap PROVIDERS;

    static {
        final Pair[] array = {new Pair("summary", SummaryWidget.class), new Pair("balance", BalanceWidget.class), new Pair("budget", BudgetWidget.class), new Pair("upcoming", UpcomingWidget.class), new Pair("categories", CategoriesWidget.class), new Pair("recent", RecentWidget.class)};
        final LinkedHashMap linkedHashMap = new LinkedHashMap<>(MapsKt.mapCapacity(6));
        MapsKt.toMap(array, linkedHashMap);
        PROVIDERS = linkedHashMap;
    }

    public static boolean hasAnyWidgets(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Returns true at the first type that has at least one id, so later types are not queried.
        for (final Class clazz : (Collection<Class>) WidgetRegistry.PROVIDERS.values()) {
            if (getWidgetIds(context, clazz).length != 0) {
                return true;
            }
        }
        return false;
    }

    public static void onProviderDisabled(final Context context, final Class clazz) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Shared state is only reset once no other widget type is still placed.
        for (final Class other : (Collection<Class>) WidgetRegistry.PROVIDERS.values()) {
            // The class being disabled is skipped, so its own ids cannot keep the reset from
            // running.
            if (!Intrinsics.areEqual(other, clazz) && getWidgetIds(context, other).length != 0) {
                return;
            }
        }
        // Cancels the periodic job by its unique name.
        WorkManager.getInstance(context).cancelUniqueWork("widget-refresh-periodic");
        // Mode 0 is Context.MODE_PRIVATE.
        final SharedPreferences sp = context.getApplicationContext().getSharedPreferences("tortevik_widget", 0);
        // A missing key yields the empty default, and the null check also covers a stored null; an
        // empty value is treated as unset below.
        String theme = sp.getString("panel_theme", "");
        if (theme == null) {
            theme = "";
        }
        String palette = sp.getString("panel_palette", "");
        if (palette == null) {
            palette = "";
        }
        String font = sp.getString("panel_font", "");
        if (font == null) {
            font = "";
        }
        // Clear everything but keep the panel appearance settings.
        sp.edit().clear().apply();
        // clear is applied to the in-memory preferences before these puts, so the values written
        // back survive it. A setting that was empty stays absent.
        if (theme.length() > 0) {
            sp.edit().putString("panel_theme", theme).apply();
        }
        if (palette.length() > 0) {
            sp.edit().putString("panel_palette", palette).apply();
        }
        if (font.length() > 0) {
            sp.edit().putString("panel_font", font).apply();
        }
    }

    public static int[] getWidgetIds(final Context context, final Class clazz) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(clazz, "provider");
        // A null result fails the check below with an exception instead of being returned; when no
        // widgets are placed the array is empty.
        final int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, clazz));
        Intrinsics.checkNotNullExpressionValue(ids, "getAppWidgetIds(...)");
        return ids;
    }

    public static void refreshAllWidgets(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Summary widgets are updated through WidgetRenderer itself; each remaining type is
        // handled below.
        WidgetRenderer.updateSummaryWidgets(context);
        final AppWidgetManager instance = AppWidgetManager.getInstance(context);
        // Balance widgets receive the same views as summary widgets, built by buildSummaryViews.
        final int[] appWidgetIds = instance.getAppWidgetIds(new ComponentName(context, (Class)BalanceWidget.class));
        Intrinsics.checkNotNull(appWidgetIds);
        int length = appWidgetIds.length;
        final int n = 0;
        // Views are built only when the type has at least one id, and one RemoteViews instance is
        // shared by all ids of that type.
        if (length != 0) {
            final RemoteViews buildSummaryViews = WidgetRenderer.buildSummaryViews(context);
            for (final int n2 : appWidgetIds) {
                instance.updateAppWidget(n2, buildSummaryViews);
            }
        }
        final int[] widgetIds = getWidgetIds(context, (Class)BudgetWidget.class);
        if (widgetIds.length != 0) {
            final RemoteViews buildBudgetViews = WidgetRenderer.buildBudgetViews(context);
            final AppWidgetManager instance2 = AppWidgetManager.getInstance(context);
            for (final int n3 : widgetIds) {
                instance2.updateAppWidget(n3, buildBudgetViews);
            }
        }
        final int[] widgetIds2 = getWidgetIds(context, (Class)UpcomingWidget.class);
        if (widgetIds2.length != 0) {
            final RemoteViews buildUpcomingViews = WidgetRenderer.buildUpcomingViews(context);
            final AppWidgetManager instance3 = AppWidgetManager.getInstance(context);
            for (final int n4 : widgetIds2) {
                instance3.updateAppWidget(n4, buildUpcomingViews);
            }
        }
        final int[] widgetIds3 = getWidgetIds(context, (Class)CategoriesWidget.class);
        if (widgetIds3.length != 0) {
            final RemoteViews buildCategoriesViews = WidgetRenderer.buildCategoriesViews(context);
            final AppWidgetManager instance4 = AppWidgetManager.getInstance(context);
            for (final int n5 : widgetIds3) {
                instance4.updateAppWidget(n5, buildCategoriesViews);
            }
        }
        final int[] widgetIds4 = getWidgetIds(context, (Class)RecentWidget.class);
        if (widgetIds4.length != 0) {
            final RemoteViews buildRecentViews = WidgetRenderer.buildRecentViews(context);
            final AppWidgetManager instance5 = AppWidgetManager.getInstance(context);
            // Same update as the loops above, written with an index that starts at n, which is 0.
            for (int length2 = widgetIds4.length, i = n; i < length2; ++i) {
                instance5.updateAppWidget(widgetIds4[i], buildRecentViews);
            }
        }
    }
}
