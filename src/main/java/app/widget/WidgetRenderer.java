/*
 * Builds the RemoteViews for six home-screen widget layouts from values cached in the
 * tortevik_widget preferences, and schedules WorkManager jobs that run WidgetRefreshWorker. Each
 * build method first checks for a non-blank api_token in the tortevik preferences. It then picks
 * one display state (logged out, nothing stored, stored data that yields nothing, or real data),
 * renders its text as bitmaps through bindText, and attaches PendingIntents that open MainActivity
 * at a path or open QuickAddActivity. Colors and backgrounds come from currentPalette, and numbers
 * are shown in Persian digits through formatAmount, formatSigned, formatGrouped and
 * toPersianDigits. The class keeps no mutable state, so every call reads its input from
 * SharedPreferences again.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.Layout;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.tortevik.app.MainActivity;
import com.tortevik.app.quick.QuickAddActivity;
import com.tortevik.app.widget.CategoriesWidget;
import com.tortevik.app.widget.RecentWidget;
import com.tortevik.app.widget.SummaryWidget;
import com.tortevik.app.widget.WidgetRefreshWorker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Holds only static members, so it is used through the class and never as an instance.
 */
public abstract class WidgetRenderer {

    /* Enqueue a one-shot widget refresh. */
    public static void enqueueRefreshNow(Context context) {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(WidgetRefreshWorker.class);
        OneTimeWorkRequest request = builder.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
        // KEEP under a fixed unique name means a call made while a refresh with that name is still
        // pending or running is dropped, so rapid repeated calls queue at most one job. The job
        // also waits until a network connection is available.
        WorkManager.getInstance(context).enqueueUniqueWork("widget-refresh-now", ExistingWorkPolicy.KEEP, request);
    }

    /* Schedule the periodic widget refresh. */
    public static void schedulePeriodicRefresh(Context context) {
        Class<WidgetRefreshWorker> workerClass = WidgetRefreshWorker.class;
        TimeUnit unit = TimeUnit.MINUTES;
        // Fifteen minutes is the smallest repeat interval WorkManager accepts for periodic work.
        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(workerClass, 15L, unit);
        PeriodicWorkRequest request = builder.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
        // KEEP leaves an existing schedule with this name untouched, so calling this again does
        // not restart the interval or replace the request.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("widget-refresh-periodic", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * Every label in these widgets is drawn into a bitmap by TextBitmapRenderer and set on an
     * ImageView, so the rendered look depends only on that renderer and the given style. text must
     * be non-null, because toString is called on it.
     */
    public static final void bindText(RemoteViews views, Context context, int viewId,
                                      String text, WidgetTextStyle style) {
        String text2 = text.toString();
        // Empty text still produces a bitmap, drawn from a single space, and an empty content
        // description, so the view's earlier image is always replaced.
        if (text2.length() == 0) {
            views.setImageViewBitmap(viewId, TextBitmapRenderer.renderText(context, " ", style));
            views.setContentDescription(viewId, "");
        } else {
            views.setImageViewBitmap(viewId, TextBitmapRenderer.renderText(context, text2, style));
            // The description carries the real text because the view itself holds only an image.
            views.setContentDescription(viewId, text2);
        }
    }

    /**
     * Chooses one of four states in this order: logged out; budget_json blank; budget_json present
     * but yielding no summary; a real summary. Each state binds the ring, center, status and name
     * views and sets the path that a tap opens.
     */
    public static RemoteViews buildBudgetViews(Context context) {
        String packageName = context.getPackageName();
        RemoteViews views = new RemoteViews(packageName, com.tortevik.app.R.layout.widget_budget);
        // Login state comes only from api_token in the "tortevik" prefs. All widget data lives in
        // the separate "tortevik_widget" file (mode 0, MODE_PRIVATE).
        SharedPreferences widgetPrefs = context.getApplicationContext().getSharedPreferences("tortevik_widget", 0);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("tortevik", 0);
        BudgetSummary b = null;
        String token = prefs.getString("api_token", null);
        // A token that is missing, empty or only whitespace counts as logged out; every builder
        // below uses the same test.
        boolean isLoggedIn = token != null && !StringsKt.isBlank(token);
        String budgetStr = widgetPrefs.getString("budget_json", "");
        if (budgetStr == null) budgetStr = "";

        // Parse budget data
        JSONObject budgetJson;
        // The literal string "null" is skipped like a blank value. Any parse exception is caught
        // and turned into a Kotlin Result failure, which becomes a null budgetJson instead of an
        // exception escaping the widget update.
        if (!StringsKt.isBlank(budgetStr) && !budgetStr.equals("null")) {
            Object objCreateFailure;
            try {
                objCreateFailure = new JSONObject(budgetStr);
            } catch (Throwable th) {
                objCreateFailure = ResultKt.createFailure(th);
            }
            budgetJson = (JSONObject) (objCreateFailure instanceof Result.Failure ? null : objCreateFailure);
        } else {
            budgetJson = null;
        }

        if (budgetJson != null) {
            JSONObject top = budgetJson.optJSONObject("top");
            // Numbers are read as doubles and truncated toward zero, so 1234.9 becomes 1234;
            // missing fields give 0.
            long total = (long) budgetJson.optDouble("total", 0.0);
            long spent = (long) budgetJson.optDouble("spent", 0.0);
            int pct = budgetJson.optInt("pct", 0);
            // optString returns an empty string when name is absent, and the blank check below
            // turns that into null, so the top-category warning cannot fire.
            String topName = top != null ? top.optString("name") : null;
            if (topName == null || StringsKt.isBlank(topName)) {
                topName = null;
            }
            // With no top object the top percentage is 0, below the warning threshold of 80
            // checked further down.
            b = new BudgetSummary(total, spent, pct,
                    topName, top != null ? top.optInt("pct", 0) : 0);
        }
        Palette palette = currentPalette(context);
        views.setInt(com.tortevik.app.R.id.budget_widget_root, "setBackgroundResource", palette.backgroundRes);

        String destination;
        if (!isLoggedIn) {
            views.setImageViewBitmap(com.tortevik.app.R.id.budget_ring, buildProgressRing(context, palette));
            Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
            bindText(views, context, com.tortevik.app.R.id.budget_center, "\u2014", new WidgetTextStyle(19.0f, true, palette.ink, 0.0f, null, alignment, 24));
            String label = context.getString(com.tortevik.app.R.string.widget_empty_login);
            bindText(views, context, com.tortevik.app.R.id.budget_status, label, new WidgetTextStyle(12.0f, false, palette.ink, 0.72f, null, null, 50));
            bindText(views, context, com.tortevik.app.R.id.budget_name, "", new WidgetTextStyle(11.0f, false, palette.ink, 0.72f, null, null, 50));
            destination = "/panel";
        } else {
            // This rereads budget_json. Only a blank stored value takes this branch; the literal
            // "null" or malformed JSON is not blank and falls through to the b == null case.
            String budgetJson2 = widgetPrefs.getString("budget_json", "");
            if (StringsKt.isBlank(budgetJson2 != null ? budgetJson2 : "")) {
                views.setImageViewBitmap(com.tortevik.app.R.id.budget_ring, buildProgressRing(context, palette));
                Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
                bindText(views, context, com.tortevik.app.R.id.budget_center, "\u2014", new WidgetTextStyle(19.0f, true, palette.ink, 0.0f, null, alignment, 24));
                String label2 = context.getString(com.tortevik.app.R.string.widget_caption_no_budget);
                bindText(views, context, com.tortevik.app.R.id.budget_status, label2, new WidgetTextStyle(12.0f, false, palette.ink, 0.72f, null, null, 50));
                String nameLine2 = context.getString(com.tortevik.app.R.string.widget_state_no_data);
                bindText(views, context, com.tortevik.app.R.id.budget_name, nameLine2, new WidgetTextStyle(11.0f, false, palette.ink, 0.72f, null, null, 50));
                destination = "/panel";
            } else {
                // Reached when data is stored but gives no summary. Here the tap opens
                // /panel/categories instead of /panel.
                if (b == null) {
                    views.setImageViewBitmap(com.tortevik.app.R.id.budget_ring, buildProgressRing(context, palette));
                    Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
                    bindText(views, context, com.tortevik.app.R.id.budget_center, "\u2014", new WidgetTextStyle(19.0f, true, palette.ink, 0.0f, null, alignment, 24));
                    String label3 = context.getString(com.tortevik.app.R.string.widget_caption_open);
                    bindText(views, context, com.tortevik.app.R.id.budget_status, label3, new WidgetTextStyle(12.0f, false, palette.ink, 0.72f, null, null, 50));
                    String nameLine3 = context.getString(com.tortevik.app.R.string.widget_caption_budget_hint);
                    bindText(views, context, com.tortevik.app.R.id.budget_name, nameLine3, new WidgetTextStyle(11.0f, false, palette.ink, 0.72f, null, null, 50));
                    destination = "/panel/categories";
                } else {
                    // The ring is a square bitmap 72 units on a side, converted through the
                    // display metrics. It is clamped to at least one pixel because
                    // Bitmap.createBitmap throws for a zero size.
                    int sizePx = (int) TypedValue.applyDimension(1, 72.0f, context.getResources().getDisplayMetrics());
                    int sizePx2 = sizePx >= 1 ? sizePx : 1;
                    float strokePx = TypedValue.applyDimension(1, 8.0f, context.getResources().getDisplayMetrics());
                    Bitmap ringBitmap = Bitmap.createBitmap(sizePx2, sizePx2, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(ringBitmap);
                    // The stroke is centered on the arc path, so insetting the rectangle by half
                    // the stroke width keeps the whole stroke inside the bitmap.
                    float inset = strokePx / 2.0f;
                    RectF rect = new RectF(inset, inset, sizePx2 - inset, sizePx2 - inset);
                    Paint paint = new Paint(1);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(strokePx);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setColor(palette.ringTrack);
                    // The full 360-degree track is drawn first so the progress arc paints over it.
                    canvas.drawArc(rect, 0.0f, 360.0f, false, paint);
                    // Only the upper end is clamped: pct 130 draws a full circle (sweep 360),
                    // while pct 45 gives 45 / 100 * 360 = 162 degrees.
                    int pctCoerced = RangesKt.coerceAtMost(b.pct, 100);
                    float sweep = (pctCoerced / 100.0f) * 360.0f;
                    int ringFill = palette.ringFill;
                    int ringWarn = palette.ringWarn;
                    int ringOver = palette.ringOver;
                    // Above 100 uses the over color, 85 through 100 the warning color, and below
                    // 85 the normal fill; for example 85 is warning and 84 is normal.
                    int color = b.pct > 100 ? ringOver : b.pct >= 85 ? ringWarn : ringFill;
                    paint.setColor(color);
                    // Zero and negative percentages both take this branch, so a negative value
                    // never becomes a negative sweep.
                    if (b.pct <= 0) {
                        // Tiny arc so the round cap still shows a dot at the top
                        paint.setStrokeWidth(strokePx);
                        canvas.drawArc(rect, -90.0f, 0.1f, false, paint);
                    } else {
                        // On Canvas, -90 degrees is the top of the circle and positive sweeps run
                        // clockwise, so progress grows clockwise from twelve o'clock.
                        canvas.drawArc(rect, -90.0f, sweep, false, paint);
                    }
                    views.setImageViewBitmap(com.tortevik.app.R.id.budget_ring, ringBitmap);
                    // The center shows the unclamped pct, so 130 is shown as 130 with U+066A
                    // appended even though the ring stops at a full circle.
                    String persianPct = toPersianDigits(b.pct).concat("\u066a");
                    // Uses the same thresholds as the arc, so the number is drawn in the ring's
                    // color.
                    int pctColor = b.pct > 100 ? ringOver : b.pct >= 85 ? ringWarn : ringFill;
                    Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
                    bindText(views, context, com.tortevik.app.R.id.budget_center, persianPct, new WidgetTextStyle(19.0f, true, pctColor, 0.0f, null, alignment, 24));
                    // month_label goes into the format string, with an empty string when it is
                    // unset.
                    String label4 = widgetPrefs.getString("month_label", "");
                    String monthLabel = context.getString(com.tortevik.app.R.string.widget_budget_center_title, label4 != null ? label4 : "");
                    bindText(views, context, com.tortevik.app.R.id.budget_status, monthLabel, new WidgetTextStyle(12.0f, false, palette.ink, 0.72f, null, null, 50));
                    String bottomLine;
                    // The warning line needs both a top category name and a top percentage of at
                    // least 80; for example 79 falls back to the fixed tap hint.
                    if (b.topName != null && b.topPct >= 80) {
                        bottomLine = context.getString(com.tortevik.app.R.string.widget_budget_top_warn, b.topName, toPersianDigits(b.topPct).concat("\u066a"));
                    } else {
                        bottomLine = context.getString(com.tortevik.app.R.string.widget_budget_tap_hint);
                    }
                    bindText(views, context, com.tortevik.app.R.id.budget_name, bottomLine, new WidgetTextStyle(11.0f, false, palette.ink, 0.72f, null, null, 50));
                    destination = "/panel";
                }
            }
        }
        // Each of the four states binds text to the name line, so it is made visible for all of
        // them.
        views.setViewVisibility(com.tortevik.app.R.id.budget_name, View.VISIBLE);
        Intent tapIntent = new Intent(context, MainActivity.class);
        tapIntent.setAction(Intent.ACTION_VIEW);
        // The path extra holds the destination set by the state above, either /panel or
        // /panel/categories.
        tapIntent.putExtra("com.tortevik.app.PATH", destination);
        tapIntent.addFlags(335544320);
        // Request code 11 is used only by this widget. PendingIntent matching ignores extras, so
        // two MainActivity intents with the same code would resolve to one PendingIntent, and one
        // path could end up used for both.
        PendingIntent pi = PendingIntent.getActivity(context, 11, tapIntent, 201326592);
        views.setOnClickPendingIntent(com.tortevik.app.R.id.budget_widget_root, pi);
        return views;
    }

    /**
     * Shows up to four category chips, each opening quick add preset to that category. With no
     * names, the first chip becomes a plain add button; when logged out, it becomes a login
     * prompt.
     */
    public static RemoteViews buildCategoriesViews(Context context) {
        String packageName = context.getPackageName();
        RemoteViews views = new RemoteViews(packageName, com.tortevik.app.R.layout.widget_categories_row);
        SharedPreferences widgetPrefs = context.getApplicationContext().getSharedPreferences("tortevik_widget", 0);
        Palette palette = currentPalette(context);
        views.setInt(com.tortevik.app.R.id.categories_widget_root, "setBackgroundResource", palette.backgroundRes);
        // CategoriesWidget.ROW_IDS must hold at least four ids. All four rows get the chip
        // background before the state is chosen.
        int[] ids = CategoriesWidget.ROW_IDS;
        for (int i = 0; i < 4; i++) {
            views.setInt(ids[i], "setBackgroundResource", palette.chipRes);
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("tortevik", 0);
        String token = prefs.getString("api_token", null);
        boolean isLoggedIn = token != null && !StringsKt.isBlank(token);
        if (!isLoggedIn) {
            int[] loginIds = CategoriesWidget.ROW_IDS;
            views.setViewVisibility(loginIds[0], View.VISIBLE);
            String loginLabel = context.getString(com.tortevik.app.R.string.widget_empty_login);
            bindText(views, context, loginIds[0], loginLabel, new WidgetTextStyle(12.0f, false, palette.ink, 0.0f, Float.valueOf(64.0f), null, 42));
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("com.tortevik.app.PATH", "/panel");
            intent.addFlags(335544320);
            // Request code 20 keeps this login intent apart from the quick-add intents, which use
            // codes 21 to 24.
            PendingIntent pi = PendingIntent.getActivity(context, 20, intent, 201326592);
            views.setOnClickPendingIntent(loginIds[0], pi);
            // Rows 1 to 3 are hidden so that only the prompt shows.
            for (int i2 = 1; i2 < 4; i2++) {
                views.setViewVisibility(CategoriesWidget.ROW_IDS[i2], View.GONE);
            }
            return views;
        }
        // All category names are stored as one string in the widget preferences.
        String categories = widgetPrefs.getString("categories", "");
        List visibleNames = CollectionsKt.emptyList();
        Collection nonBlank;
        if (categories != null) {
            // Names are separated by the unit separator character (U+001F)
            Iterable parts = StringsKt.split(categories, new String[]{String.valueOf(new char[]{'\u001f'}[0])}, false, 0);
            ArrayList kept = new ArrayList<>();
            nonBlank = kept;
            for (Object part : parts) {
                if (!StringsKt.isBlank((String) part)) {
                    kept.add(part);
                }
            }
        } else {
            // A null stored value is treated as an empty list of names.
            nonBlank = visibleNames;
        }
        // Keep at most the first four names
        if (4 < nonBlank.size()) {
            // Copies names in order until four have been taken. It is reached only when there are
            // more than four, so it always stops at exactly four.
            ArrayList firstFour = new ArrayList<>(4);
            Iterator it = nonBlank.iterator();
            int taken = 0;
            while (it.hasNext()) {
                firstFour.add(it.next());
                if (++taken == 4) {
                    break;
                }
            }
            int size = firstFour.size();
            if (size != 0) {
                if (size != 1) {
                    visibleNames = firstFour;
                } else {
                    visibleNames = CollectionsKt.listOf(firstFour.get(0));
                }
            }
        } else {
            // Four or fewer names are copied as they are, including an empty list.
            visibleNames = CollectionsKt.toList(nonBlank);
        }
        int[] ids2 = CategoriesWidget.ROW_IDS;
        for (int i3 = 0; i3 < 4; i3++) {
            int id = ids2[i3];
            // An index past the end of the list gives null, which drives the empty-row handling
            // below.
            String name = (String) (i3 < 0 || i3 >= visibleNames.size() ? null : visibleNames.get(i3));
            if (name == null) {
                // Only the first row stands in when no names exist: it shows the add description
                // and opens quick add with no preset category. Every other empty row is hidden.
                if (i3 == 0) {
                    views.setViewVisibility(id, 0);
                    String emptyText = context.getString(com.tortevik.app.R.string.widget_add_description);
                    bindText(views, context, id, emptyText, new WidgetTextStyle(12.0f, false, palette.ink, 0.0f, Float.valueOf(64.0f), null, 42));
                    // Row index 0 here, so the intent uses request code 21 and a data URI ending
                    // in /0.
                    views.setOnClickPendingIntent(id, quickAddPendingIntent(i3, context, null));
                } else {
                    views.setViewVisibility(id, 8);
                }
            } else {
                views.setViewVisibility(id, 0);
                bindText(views, context, id, name, new WidgetTextStyle(12.0f, false, palette.ink, 0.0f, Float.valueOf(64.0f), null, 42));
                // Each named row passes its own index, so rows 0 to 3 get request codes 21 to 24
                // and keep separate category extras.
                views.setOnClickPendingIntent(id, quickAddPendingIntent(i3, context, name));
            }
        }
        return views;
    }

    /**
     * Lists up to three recent entries from recent_json. A single message is shown instead when
     * logged out, when nothing is stored, or when the stored array yields no entries. Every path
     * makes the root open the transactions screen.
     */
    public static RemoteViews buildRecentViews(Context context) {
        String packageName = context.getPackageName();
        RemoteViews views = new RemoteViews(packageName, com.tortevik.app.R.layout.widget_recent);
        SharedPreferences widgetPrefs = context.getApplicationContext().getSharedPreferences("tortevik_widget", 0);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("tortevik", 0);
        String token = prefs.getString("api_token", null);
        boolean isLoggedIn = token != null && !StringsKt.isBlank(token);
        Palette palette = currentPalette(context);
        views.setInt(com.tortevik.app.R.id.recent_widget_root, "setBackgroundResource", palette.backgroundRes);
        String headerText = context.getString(com.tortevik.app.R.string.upcoming_header);
        // The header is bound before any state is chosen, so it appears in every state.
        bindText(views, context, com.tortevik.app.R.id.recent_header, headerText, new WidgetTextStyle(12.0f, false, palette.ink, 0.72f, null, null, 50));
        if (!isLoggedIn) {
            String emptyText = context.getString(com.tortevik.app.R.string.widget_empty_login);
            showRecentEmpty(views, context, palette, emptyText);
            views.setOnClickPendingIntent(com.tortevik.app.R.id.recent_widget_root, transactionsPendingIntent(context));
            return views;
        }
        String raw = "";
        String recentStr = widgetPrefs.getString("recent_json", "");
        // A blank or missing recent_json shows the no-data message and returns before any parsing.
        if (StringsKt.isBlank(recentStr == null ? "" : recentStr)) {
            String emptyText2 = context.getString(com.tortevik.app.R.string.widget_state_no_data);
            showRecentEmpty(views, context, palette, emptyText2);
            views.setOnClickPendingIntent(com.tortevik.app.R.id.recent_widget_root, transactionsPendingIntent(context));
            return views;
        }
        // This rereads the same key; raw stays empty only if the read returns null.
        String recentStr2 = widgetPrefs.getString("recent_json", "");
        if (recentStr2 != null) {
            raw = recentStr2;
        }
        boolean blank = StringsKt.isBlank(raw);
        List entryList = CollectionsKt.emptyList();
        Object parsedOrEmpty = entryList;
        // Any exception while parsing, including text that is not a JSON array such as the literal
        // "null", leaves parsedOrEmpty as the empty list. The widget then shows the no-recent
        // message instead of failing.
        if (!blank) {
            Object objCreateFailure;
            try {
                JSONArray arr = new JSONArray(raw);
                IntRange until = RangesKt.until(0, arr.length());
                ArrayList destination = new ArrayList<>();
                objCreateFailure = destination;
                Iterator it = until.iterator();
                while (it.hasNext()) {
                    // Array elements that are not JSON objects give null and are skipped, so [1,
                    // {...}] yields one entry.
                    JSONObject o = arr.optJSONObject(((IntIterator) it).nextInt());
                    LedgerEntry entry;
                    if (o == null) {
                        entry = null;
                    } else {
                        String title = o.optString("title");
                        // A blank or missing title is shown as the U+2014 placeholder.
                        if (StringsKt.isBlank(title)) {
                            title = null;
                        }
                        String title3 = title == null ? "\u2014" : title;
                        String emoji = o.optString("emoji");
                        // An emoji that is blank or the literal "null" is dropped, so the title
                        // gets no prefix.
                        String safeEmoji = (StringsKt.isBlank(emoji) || emoji.equals("null")) ? null : emoji;
                        // Amounts are truncated toward zero, as in the budget parsing.
                        long amount = (long) o.optDouble("amount", 0.0);
                        // Only a type of exactly "income" counts as income; any other type,
                        // including a missing one, is shown as an outgoing amount.
                        boolean income = "income".equals(o.optString("type"));
                        entry = new LedgerEntry(title3, safeEmoji, amount, income);
                    }
                    if (entry != null) {
                        destination.add(entry);
                    }
                }
            } catch (Throwable e) {
                objCreateFailure = ResultKt.createFailure(e);
            }
            if (!(objCreateFailure instanceof Result.Failure)) {
                parsedOrEmpty = objCreateFailure;
            }
            entryList = (List) parsedOrEmpty;
        }
        // A stored array that parses but has no usable objects lands here and shows
        // widget_empty_recent.
        if (entryList.isEmpty()) {
            String noRecentText = context.getString(com.tortevik.app.R.string.widget_empty_recent);
            showRecentEmpty(views, context, palette, noRecentText);
            views.setOnClickPendingIntent(com.tortevik.app.R.id.recent_widget_root, transactionsPendingIntent(context));
            return views;
        }
        // Entries exist, so the empty message is hidden before the rows are filled.
        views.setViewVisibility(com.tortevik.app.R.id.recent_empty, View.GONE);
        int[] rowIds = RecentWidget.ROW_IDS;
        // Only the first three entries are shown, and rows without an entry are hidden; a list of
        // two hides the third row.
        for (int i = 0; i < 3; i++) {
            LedgerEntry entry2 = (LedgerEntry) (i < 0 || i >= entryList.size() ? null : entryList.get(i));
            if (entry2 == null) {
                views.setViewVisibility(RecentWidget.ROW_IDS[i], View.GONE);
            } else {
                views.setViewVisibility(RecentWidget.ROW_IDS[i], View.VISIBLE);
                int titleId = RecentWidget.TITLE_IDS[i];
                // The emoji, when present, is joined to the title with one space: emoji E and
                // title Coffee give "E Coffee".
                String title = entry2.emoji != null ? entry2.emoji + " " + entry2.title : entry2.title;
                bindText(views, context, titleId, title, new WidgetTextStyle(13.0f, false, palette.ink, 0.0f, Float.valueOf(92.0f), null, 42));
                int amountId = RecentWidget.AMOUNT_IDS[i];
                boolean isIncome = entry2.income;
                // Income gets a plus sign and the positive color. Everything else gets the U+2212
                // minus and the normal ink. formatAmount abbreviates values of one million and
                // above.
                String sign = isIncome ? "+" : "\u2212";
                String text = sign + formatAmount(entry2.amount);
                int color = isIncome ? palette.positive : palette.ink;
                bindText(views, context, amountId, text, new WidgetTextStyle(13.0f, true, color, 0.0f, null, null, 56));
            }
        }
        views.setOnClickPendingIntent(com.tortevik.app.R.id.recent_widget_root, transactionsPendingIntent(context));
        return views;
    }

    /**
     * Shows this month's spending with its unit, a pending-SMS badge and an add button. A spent
     * value below zero, including the -1 default returned when the key is missing, means no data.
     */
    public static RemoteViews buildSpendViews(Context context) {
        String packageName = context.getPackageName();
        RemoteViews views = new RemoteViews(packageName, com.tortevik.app.R.layout.widget_spend);
        SharedPreferences widgetPrefs = context.getApplicationContext().getSharedPreferences("tortevik_widget", 0);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("tortevik", 0);
        String token = prefs.getString("api_token", null);
        boolean isLoggedIn = token != null && !StringsKt.isBlank(token);
        Palette palette = currentPalette(context);
        views.setInt(com.tortevik.app.R.id.spend_widget_root, "setBackgroundResource", palette.backgroundRes);
        views.setInt(com.tortevik.app.R.id.spend_widget_add, "setBackgroundResource", palette.pillCalmRes);
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        bindText(views, context, com.tortevik.app.R.id.spend_widget_add, "+", new WidgetTextStyle(22.0f, true, palette.pillCalmInk, 0.0f, null, alignment, 24));
        // bindText already set the description to "+"; this call replaces it with the add
        // description, so the order of the two calls matters.
        views.setContentDescription(com.tortevik.app.R.id.spend_widget_add, context.getString(com.tortevik.app.R.string.widget_add_description));
        if (!isLoggedIn) {
            String emptyText = context.getString(com.tortevik.app.R.string.widget_empty_login);
            bindText(views, context, com.tortevik.app.R.id.spend_widget_caption, emptyText, new WidgetTextStyle(12.0f, false, palette.ink, 0.72f, null, null, 50));
            bindText(views, context, com.tortevik.app.R.id.spend_widget_amount, "\u2014", new WidgetTextStyle(22.0f, true, palette.ink, 0.0f, null, null, 56));
            bindText(views, context, com.tortevik.app.R.id.spend_widget_unit, "", new WidgetTextStyle(11.0f, false, palette.ink, 0.72f, null, null, 50));
            views.setViewVisibility(com.tortevik.app.R.id.spend_widget_badge, View.GONE);
        } else {
            // -1 is the default returned when no spent value has been stored, so any negative
            // value is treated as missing.
            long spent = widgetPrefs.getLong("spent", -1L);
            if (spent < 0) {
                String dashCaption = context.getString(com.tortevik.app.R.string.widget_state_no_data);
                bindText(views, context, com.tortevik.app.R.id.spend_widget_caption, dashCaption, new WidgetTextStyle(12.0f, false, palette.ink, 0.72f, null, null, 50));
                bindText(views, context, com.tortevik.app.R.id.spend_widget_amount, "\u2014", new WidgetTextStyle(22.0f, true, palette.ink, 0.0f, null, null, 56));
                bindText(views, context, com.tortevik.app.R.id.spend_widget_unit, "", new WidgetTextStyle(11.0f, false, palette.ink, 0.72f, null, null, 50));
                views.setViewVisibility(com.tortevik.app.R.id.spend_widget_badge, View.GONE);
            } else {
                String label = widgetPrefs.getString("month_label", "");
                String caption = context.getString(com.tortevik.app.R.string.widget_spend_caption, label != null ? label : "");
                bindText(views, context, com.tortevik.app.R.id.spend_widget_caption, caption, new WidgetTextStyle(12.0f, false, palette.ink, 0.72f, null, null, 50));
                // spent is read again here; it is known to be non-negative, so formatSigned adds
                // no minus sign.
                String amount = formatSigned(widgetPrefs.getLong("spent", -1L));
                bindText(views, context, com.tortevik.app.R.id.spend_widget_amount, amount, new WidgetTextStyle(22.0f, true, palette.ink, 0.0f, null, null, 56));
                String unitSetting = widgetPrefs.getString("unit", "toman");
                if (unitSetting == null) {
                    unitSetting = "toman";
                }
                // Only the exact value rial picks the first label; toman, null or any other value
                // gets the second.
                String unitLabel = unitSetting.equals("rial") ? "\u0631\u06cc\u0627\u0644" : "\u062a\u0648\u0645\u0627\u0646";
                bindText(views, context, com.tortevik.app.R.id.spend_widget_unit, unitLabel, new WidgetTextStyle(11.0f, false, palette.ink, 0.72f, null, null, 50));
                // The badge appears only for a positive count, shown in Persian digits; zero or a
                // missing key hides it.
                int pendingSms = widgetPrefs.getInt("pending_sms", 0);
                if (pendingSms > 0) {
                    String text = context.getString(com.tortevik.app.R.string.widget_pending_sms, toPersianDigits(widgetPrefs.getInt("pending_sms", 0)));
                    bindText(views, context, com.tortevik.app.R.id.spend_widget_badge, text, new WidgetTextStyle(11.0f, false, palette.ink, 0.72f, null, null, 50));
                    views.setViewVisibility(com.tortevik.app.R.id.spend_widget_badge, View.VISIBLE);
                } else {
                    views.setViewVisibility(com.tortevik.app.R.id.spend_widget_badge, View.GONE);
                }
            }
        }
        Intent tapIntent = new Intent(context, MainActivity.class);
        tapIntent.setAction(Intent.ACTION_VIEW);
        tapIntent.putExtra("com.tortevik.app.PATH", "/panel");
        tapIntent.addFlags(335544320);
        // The root opens /panel with request code 1, which no other widget uses.
        PendingIntent pi = PendingIntent.getActivity(context, 1, tapIntent, 201326592);
        views.setOnClickPendingIntent(com.tortevik.app.R.id.spend_widget_root, pi);
        Intent addIntent = new Intent(context, QuickAddActivity.class);
        addIntent.setAction(Intent.ACTION_INSERT);
        addIntent.addFlags(268468224);
        // The add button uses a separate request code and puts no category extra, unlike the
        // per-row intents from quickAddPendingIntent.
        PendingIntent addPi = PendingIntent.getActivity(context, 3, addIntent, 201326592);
        views.setOnClickPendingIntent(com.tortevik.app.R.id.spend_widget_add, addPi);
        return views;
    }

    /**
     * Shows the balance, unit, month caption and spent amount. A balance equal to Long.MIN_VALUE,
     * the default returned when the key is missing, means no data has been stored.
     */
    public static RemoteViews buildSummaryViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), com.tortevik.app.R.layout.widget_summary);
        SharedPreferences widgetPrefs = context.getApplicationContext().getSharedPreferences("tortevik_widget", 0);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("tortevik", 0);
        String token = prefs.getString("api_token", null);
        boolean isLoggedIn = token != null && !StringsKt.isBlank(token);
        Palette palette = currentPalette(context);
        views.setInt(com.tortevik.app.R.id.widget_root, "setBackgroundResource", palette.backgroundRes);
        // The inner view takes the palette ink value directly as its background color rather than
        // a drawable.
        views.setInt(com.tortevik.app.R.id.widget_root_inner, "setBackgroundColor", palette.ink);
        if (!isLoggedIn) {
            String emptyText = context.getString(com.tortevik.app.R.string.widget_empty_login);
            bindText(views, context, com.tortevik.app.R.id.widget_caption, emptyText, new WidgetTextStyle(12.0f, false, palette.ink, 0.72f, null, null, 50));
            bindText(views, context, com.tortevik.app.R.id.widget_amount, "\u2014", new WidgetTextStyle(22.0f, true, palette.ink, 0.0f, null, null, 56));
            bindText(views, context, com.tortevik.app.R.id.widget_unit, "", smallTextStyle(palette.ink));
            bindText(views, context, com.tortevik.app.R.id.widget_meta, "", smallTextStyle(palette.ink));
            bindText(views, context, com.tortevik.app.R.id.widget_spent, "", new WidgetTextStyle(13.0f, true, palette.ink, 0.0f, null, null, 56));
        } else if (widgetPrefs.getLong("balance", Long.MIN_VALUE) == Long.MIN_VALUE) {
            String caption = context.getString(com.tortevik.app.R.string.widget_caption);
            bindText(views, context, com.tortevik.app.R.id.widget_caption, caption, new WidgetTextStyle(12.0f, false, palette.ink, 0.72f, null, null, 50));
            bindText(views, context, com.tortevik.app.R.id.widget_amount, "\u2014", new WidgetTextStyle(22.0f, true, palette.ink, 0.0f, null, null, 56));
            bindText(views, context, com.tortevik.app.R.id.widget_unit, "", smallTextStyle(palette.ink));
            bindText(views, context, com.tortevik.app.R.id.widget_meta, context.getString(com.tortevik.app.R.string.widget_state_no_data), smallTextStyle(palette.ink));
            bindText(views, context, com.tortevik.app.R.id.widget_spent, "\u2014", new WidgetTextStyle(13.0f, true, palette.ink, 0.0f, null, null, 56));
        } else {
            String caption2 = context.getString(com.tortevik.app.R.string.widget_caption);
            bindText(views, context, com.tortevik.app.R.id.widget_caption, caption2, new WidgetTextStyle(12.0f, false, palette.ink, 0.72f, null, null, 50));
            // formatSigned shows a negative balance with the U+2212 minus, so -1500 becomes a
            // minus followed by 1, the separator and 500 in Persian digits.
            bindText(views, context, com.tortevik.app.R.id.widget_amount, formatSigned(widgetPrefs.getLong("balance", Long.MIN_VALUE)), new WidgetTextStyle(22.0f, true, palette.ink, 0.0f, null, null, 56));
            String unitSetting = widgetPrefs.getString("unit", "toman");
            if (unitSetting == null) {
                unitSetting = "toman";
            }
            String unitLabel = unitSetting.equals("rial") ? "\u0631\u06cc\u0627\u0644" : "\u062a\u0648\u0645\u0627\u0646";
            bindText(views, context, com.tortevik.app.R.id.widget_unit, unitLabel, smallTextStyle(palette.ink));
            String label = widgetPrefs.getString("month_label", "");
            String meta = context.getString(com.tortevik.app.R.string.widget_spend_caption, label != null ? label : "");
            bindText(views, context, com.tortevik.app.R.id.widget_meta, meta, smallTextStyle(palette.ink));
            // A missing or negative spent value shows the U+2014 placeholder while the balance is
            // still shown.
            String spentText = widgetPrefs.getLong("spent", -1L) >= 0 ? formatSigned(widgetPrefs.getLong("spent", -1L)) : "\u2014";
            bindText(views, context, com.tortevik.app.R.id.widget_spent, spentText, new WidgetTextStyle(13.0f, true, palette.ink, 0.0f, null, null, 56));
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("com.tortevik.app.PATH", "/panel");
        intent.addFlags(335544320);
        // Request code 7 keeps this root intent distinct from the other widgets' MainActivity
        // intents.
        PendingIntent pi = PendingIntent.getActivity(context, 7, intent, 201326592);
        views.setOnClickPendingIntent(com.tortevik.app.R.id.widget_root, pi);
        return views;
    }

    /**
     * Shows the next due item from upcoming_json as a title, a kind line, an amount and a colored
     * status badge. The badge text depends on how many days remain until the item is due.
     */
    public static RemoteViews buildUpcomingViews(Context context) {
        String packageName = context.getPackageName();
        RemoteViews views = new RemoteViews(packageName, com.tortevik.app.R.layout.widget_upcoming);
        SharedPreferences widgetPrefs = context.getApplicationContext().getSharedPreferences("tortevik_widget", 0);
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("tortevik", 0);
        DueItem item = null;
        String token = prefs.getString("api_token", null);
        boolean isLoggedIn = token != null && !StringsKt.isBlank(token);
        String upcomingStr = widgetPrefs.getString("upcoming_json", "");
        if (upcomingStr == null) upcomingStr = "";

        // Parse upcoming item
        JSONObject upcomingJson;
        if (!StringsKt.isBlank(upcomingStr) && !upcomingStr.equals("null")) {
            Object objCreateFailure;
            try {
                objCreateFailure = new JSONObject(upcomingStr);
            } catch (Throwable th) {
                objCreateFailure = ResultKt.createFailure(th);
            }
            upcomingJson = (JSONObject) (objCreateFailure instanceof Result.Failure ? null : objCreateFailure);
        } else {
            upcomingJson = null;
        }

        if (upcomingJson != null) {
            String title = upcomingJson.optString("title");
            String title2 = title;
            // An item is built only when the title is non-blank; otherwise stored JSON without a
            // title is treated like no item.
            if (StringsKt.isBlank(title2)) {
                title2 = null;
            }
            if (title2 != null) {
                // A kind of exactly "check" sets the checked flag. That flag later picks the kind
                // label and sends the tap to /panel/checks.
                item = new DueItem(title2,
                        (long) upcomingJson.optDouble("amount", 0.0),
                        "income".equals(upcomingJson.optString("type")),
                        "check".equals(upcomingJson.optString("kind")),
                        upcomingJson.optString("due_label"),
                        upcomingJson.optInt("days", 0));
            }
        }
        Palette palette = currentPalette(context);
        views.setInt(com.tortevik.app.R.id.upcoming_widget_root, "setBackgroundResource", palette.backgroundRes);
        int defaultStatusRes = palette.pillCalmRes;
        String destination = "/panel";
        if (!isLoggedIn) {
            // Logged out shows the U+2014 placeholder on the calm pill, which setStatusBadge pairs
            // with the calm ink.
            setStatusBadge(views, context, palette, "\u2014", defaultStatusRes);
            String emptyText = context.getString(com.tortevik.app.R.string.widget_empty_login);
            bindText(views, context, com.tortevik.app.R.id.upcoming_title, emptyText, new WidgetTextStyle(14.0f, true, palette.ink, 0.0f, Float.valueOf(150.0f), null, 40));
            bindText(views, context, com.tortevik.app.R.id.upcoming_kind, "", new WidgetTextStyle(11.0f, false, palette.ink, 0.72f, null, null, 50));
            bindText(views, context, com.tortevik.app.R.id.upcoming_amount, "", new WidgetTextStyle(15.0f, true, palette.ink, 0.0f, null, null, 56));
        } else {
            String upcomingJson2 = widgetPrefs.getString("upcoming_json", "");
            // Only a blank stored value lands here; the literal "null", malformed JSON or a
            // missing title falls through to the item == null case.
            if (StringsKt.isBlank(upcomingJson2 != null ? upcomingJson2 : "")) {
                setStatusBadge(views, context, palette, "\u2014", defaultStatusRes);
                String loginMsg = context.getString(com.tortevik.app.R.string.widget_state_no_data);
                bindText(views, context, com.tortevik.app.R.id.upcoming_title, loginMsg, new WidgetTextStyle(14.0f, true, palette.ink, 0.0f, Float.valueOf(150.0f), null, 40));
                bindText(views, context, com.tortevik.app.R.id.upcoming_kind, "", new WidgetTextStyle(11.0f, false, palette.ink, 0.72f, null, null, 50));
                bindText(views, context, com.tortevik.app.R.id.upcoming_amount, "", new WidgetTextStyle(15.0f, true, palette.ink, 0.0f, null, null, 56));
            } else {
                if (item == null) {
                    // With no item the status badge is hidden rather than shown empty.
                    views.setViewVisibility(com.tortevik.app.R.id.upcoming_status, View.GONE);
                    String emptyMsg = context.getString(com.tortevik.app.R.string.upcoming_empty);
                    bindText(views, context, com.tortevik.app.R.id.upcoming_title, emptyMsg, new WidgetTextStyle(14.0f, true, palette.ink, 0.0f, Float.valueOf(150.0f), null, 40));
                    String kindHint = context.getString(com.tortevik.app.R.string.widget_caption_recurring_hint);
                    bindText(views, context, com.tortevik.app.R.id.upcoming_kind, kindHint, new WidgetTextStyle(11.0f, false, palette.ink, 0.72f, null, null, 50));
                    bindText(views, context, com.tortevik.app.R.id.upcoming_amount, "", new WidgetTextStyle(15.0f, true, palette.ink, 0.0f, null, null, 56));
                    // Both the empty-item state and a non-check item tap through to
                    // /panel/recurring.
                    destination = "/panel/recurring";
                } else {
                    DueItem previewItem = item;
                    String label = previewItem.dueLabel;
                    int days = previewItem.days;
                    // days replaces dueLabel with a relative label. Below -1 gives the day count
                    // with one fixed suffix, so -4 gives 4 in Persian digits plus that suffix. -1,
                    // 0 and 1 each give a fixed word. 2 to 7 give the count with a second suffix.
                    // Above 7, the stored due_label is kept.
                    if (days < -1) {
                        label = toPersianDigits(-days).concat(" \u0631\u0648\u0632 \u06af\u0630\u0634\u062a\u0647");
                    } else if (days == -1) {
                        label = "\u062f\u06cc\u0631\u0648\u0632";
                    } else if (days == 0) {
                        label = "\u0627\u0645\u0631\u0648\u0632";
                    } else if (days == 1) {
                        label = "\u0641\u0631\u062f\u0627";
                    } else if (days <= 7) {
                        label = toPersianDigits(days).concat(" \u0631\u0648\u0632 \u062f\u06cc\u06af\u0647");
                    }
                    int badgeColor = defaultStatusRes;
                    // Overdue items (days below 0) get the danger pill and days 0 to 2 get the
                    // warn pill; 3 or more keeps the calm pill, so days 2 is warn and days 3 is
                    // calm.
                    if (days < 0) {
                        badgeColor = com.tortevik.app.R.drawable.widget_bg_pill_danger;
                    } else if (days >= 0 && days < 3) {
                        badgeColor = com.tortevik.app.R.drawable.widget_bg_pill_warn;
                    }
                    setStatusBadge(views, context, palette, label, badgeColor);
                    bindText(views, context, com.tortevik.app.R.id.upcoming_title, previewItem.title, new WidgetTextStyle(14.0f, true, palette.ink, 0.0f, Float.valueOf(150.0f), null, 40));
                    String kindLabel = context.getString(previewItem.checked ? com.tortevik.app.R.string.widget_upcoming_kind_check : com.tortevik.app.R.string.widget_upcoming_kind_recurring);
                    bindText(views, context, com.tortevik.app.R.id.upcoming_kind, kindLabel, new WidgetTextStyle(11.0f, false, palette.ink, 0.72f, null, null, 50));
                    bindText(views, context, com.tortevik.app.R.id.upcoming_amount, formatAmount(previewItem.amount), new WidgetTextStyle(15.0f, true, palette.ink, 0.0f, null, null, 56));
                    // Check items open /panel/checks and all other items open /panel/recurring.
                    destination = item.checked ? "/panel/checks" : "/panel/recurring";
                }
            }
        }
        views.setViewVisibility(com.tortevik.app.R.id.upcoming_widget_root, View.VISIBLE);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("com.tortevik.app.PATH", destination);
        intent.addFlags(335544320);
        // Request code 12 is used only by this widget's root intent.
        PendingIntent pi = PendingIntent.getActivity(context, 12, intent, 201326592);
        views.setOnClickPendingIntent(com.tortevik.app.R.id.upcoming_widget_root, pi);
        return views;
    }

    /**
     * Builds one RemoteViews from buildSpendViews and sends the same object to every placed
     * SummaryWidget instance. It returns before building anything when none are placed.
     */
    public static void updateSummaryWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName component = new ComponentName(context, SummaryWidget.class);
        int[] ids = manager.getAppWidgetIds(component);
        if (ids.length == 0) {
            return;
        }
        RemoteViews views = buildSpendViews(context);
        for (int id : ids) {
            manager.updateAppWidget(id, views);
        }
    }

    public static String formatAmount(long toman) {
        long jAbs = Math.abs(toman);
        boolean negative = toman < 0;
        // The sign is taken from the original value and put in front of every abbreviated form.
        String minus = negative ? "\u2212" : "";
        // Below one million in absolute value, the full grouped number is returned with no
        // abbreviation.
        if (jAbs < 1000000) {
            return formatSigned(toman);
        }
        if (jAbs < 10000000) {
            // Rounds to the nearest hundred thousand. 2,345,678 gives (2,345,678 + 50,000) /
            // 100,000 = 23, shown as 2, the separator, 3 and the suffix. 9,960,000 gives 100,
            // shown as 10 with no fraction because frac is 0.
            long hundredK = (jAbs + 50000) / 100000;
            long whole = hundredK / 10;
            long frac = hundredK % 10;
            return frac == 0 ? minus + formatGrouped(whole) + " \u0645" : minus + formatGrouped(whole) + "\u066B" + DIGITS[(int) frac] + " \u0645";
        }
        if (jAbs < 1000000000) {
            // From ten million to just under one billion the value is rounded to whole millions:
            // 12,500,000 gives 13 and 12,499,999 gives 12. The suffix is the same as in the range
            // above.
            long millions = (jAbs + 500000) / 1000000;
            return minus + formatGrouped(millions) + " \u0645";
        }
        // One billion and above rounds to tenths of a billion with a longer suffix: 1,250,000,000
        // gives 13, shown as 1, the separator and 3.
        long tenthMillions = (jAbs + 50000000) / 100000000;
        long wholeB = tenthMillions / 10;
        long fracB = tenthMillions % 10;
        return fracB == 0 ? minus + formatGrouped(wholeB) + " \u0645\u06cc\u0644\u06cc\u0627\u0631\u062f" : minus + formatGrouped(wholeB) + "\u066B" + DIGITS[(int) fracB] + " \u0645\u06cc\u0644\u06cc\u0627\u0631\u062f";
    }

    /* Integer with Persian digits, no grouping. */
    public static String toPersianDigits(int value) {
        // Each decimal character maps through DIGITS by its offset from '0', so 305 becomes the
        // Persian digits for 3, 0 and 5.
        String digits = String.valueOf(value);
        ArrayList mapped = new ArrayList<>(digits.length());
        for (int i = 0; i < digits.length(); i++) {
            mapped.add(Character.valueOf(DIGITS[digits.charAt(i) - '0']));
        }
        // The separator, prefix and postfix are all empty, and a limit of -1 means no truncation.
        return CollectionsKt.joinToString(mapped, "", "", "", -1, "...", null);
    }

    /* Persian digits with the Arabic thousands separator (U+066C) every three digits. */
    public static String formatGrouped(long n) {
        // A separator goes before position i when the number of digits from i to the end is a
        // multiple of three. For "1234567" that is at i = 1 (six left) and i = 4 (three left),
        // giving 1,234,567; "999" gets none because i = 0 is excluded.
        String digits = String.valueOf(n);
        // The capacity covers every digit plus at most one separator per three digits.
        StringBuilder out = new StringBuilder(digits.length() + digits.length() / 3);
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                out.append('\u066C');
            }
            out.append(DIGITS[c - '0']);
        }
        return out.toString();
    }

    public static String formatSigned(long toman) {
        // Groups the absolute value and puts U+2212 in front only for negatives, so zero and
        // positive values have no sign.
        String mag = formatGrouped(Math.abs(toman));
        if (toman < 0) {
            return "\u2212".concat(mag);
        }
        return mag;
    }

    /* Palette from panel_palette (teal when unset or unknown); panel_theme forces dark or light,
       otherwise the system night mode decides. */
    public static Palette currentPalette(Context context) {
        LinkedHashMap themes = ThemeRegistry.THEMES;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("tortevik_widget", 0);
        String paletteName = prefs.getString("panel_palette", "");
        if (paletteName == null) {
            paletteName = "";
        }
        // A missing or blank palette name becomes teal. An unknown name falls back to teal below,
        // and MapsKt.getValue throws NoSuchElementException if teal itself is absent, so
        // ThemeRegistry.THEMES must contain it.
        String slug = StringsKt.isBlank(paletteName) ? "teal" : paletteName;
        LinkedHashMap themes2 = ThemeRegistry.THEMES;
        ThemeVariants variants = (ThemeVariants) themes2.get(slug);
        if (variants == null) {
            Object value = MapsKt.getValue(themes2, "teal");
            variants = (ThemeVariants) value;
        }
        ThemeVariants variants2 = variants;
        String themeModeName = context.getApplicationContext().getSharedPreferences("tortevik_widget", 0).getString("panel_theme", "");
        if (themeModeName == null) {
            themeModeName = "";
        }
        boolean isDark = false;
        if (themeModeName.equals("dark")) {
            isDark = true;
        } else if (!themeModeName.equals("light") && (context.getResources().getConfiguration().uiMode & 48) == 32) {
            isDark = true;
        }
        return isDark ? variants2.dark : variants2.light;
    }

    /* Empty ring track with no progress arc. */
    public static Bitmap buildProgressRing(Context context, Palette palette) {
        // Uses the same size and stroke geometry as the budget ring drawn inline, but draws only
        // the track, with no round cap and no progress arc.
        int sizePx = (int) TypedValue.applyDimension(1, 72.0f, context.getResources().getDisplayMetrics());
        if (sizePx < 1) {
            sizePx = 1;
        }
        float strokePx = TypedValue.applyDimension(1, 8.0f, context.getResources().getDisplayMetrics());
        Bitmap ringBitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ringBitmap);
        float inset = strokePx / 2.0f;
        float far = sizePx - inset;
        RectF rect = new RectF(inset, inset, far, far);
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokePx);
        paint.setColor(palette.ringTrack);
        canvas.drawArc(rect, 0.0f, 360.0f, false, paint);
        return ringBitmap;
    }

    public static WidgetTextStyle smallTextStyle(int color) {
        // Matches the secondary caption style that other methods here write inline.
        return new WidgetTextStyle(11.0f, false, color, 0.72f, null, null, 50);
    }

    /* Opens QuickAddActivity, preset to the given category when there is one. */
    public static PendingIntent quickAddPendingIntent(int rowIndex, Context context, String categoryName) {
        Intent intent = new Intent(context, QuickAddActivity.class);
        intent.setAction(Intent.ACTION_INSERT);
        // The row index in the data URI makes each row's Intent differ under Intent.filterEquals,
        // and the request code rowIndex + 21 also differs. Together they keep each row's
        // PendingIntent and category extra separate.
        intent.setData(Uri.parse("tortevik://quick-add/" + rowIndex));
        if (categoryName != null) {
            // A null name leaves the extra unset, so the add row opens quick add with no preset.
            intent.putExtra("com.tortevik.app.QUICK_CATEGORY", categoryName);
        }
        intent.addFlags(268468224);
        PendingIntent build = PendingIntent.getActivity(context, rowIndex + 21, intent, 201326592);
        return build;
    }

    public static void setStatusBadge(RemoteViews views, Context context, Palette palette, String text, int backgroundRes) {
        views.setViewVisibility(com.tortevik.app.R.id.upcoming_status, View.VISIBLE);
        views.setInt(com.tortevik.app.R.id.upcoming_status, "setBackgroundResource", backgroundRes);
        // The calm ink is used only with the calm pill; the warn and danger pills share one fixed
        // text color.
        int ink = backgroundRes == palette.pillCalmRes ? palette.pillCalmInk : -13952492;
        bindText(views, context, com.tortevik.app.R.id.upcoming_status, text, new WidgetTextStyle(12.0f, true, ink, 0.0f, null, null, 56));
    }

    public static void showRecentEmpty(RemoteViews views, Context context, Palette palette, String message) {
        // This is called in every recent-widget empty state, and it hides the three entry rows so
        // only the message shows. RecentWidget.ROW_IDS must hold at least three ids.
        bindText(views, context, com.tortevik.app.R.id.recent_empty, message, new WidgetTextStyle(13.0f, false, palette.ink, 0.0f, null, null, 58));
        views.setViewVisibility(com.tortevik.app.R.id.recent_empty, View.VISIBLE);
        int[] rowIds = RecentWidget.ROW_IDS;
        for (int i = 0; i < 3; i++) {
            views.setViewVisibility(rowIds[i], View.GONE);
        }
    }

    public static PendingIntent transactionsPendingIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("com.tortevik.app.PATH", "/panel/transactions");
        intent.addFlags(335544320);
        // Every recent-widget state uses this same intent and request code 13, so they all resolve
        // to one PendingIntent opening /panel/transactions.
        PendingIntent build = PendingIntent.getActivity(context, 13, intent, 201326592);
        return build;
    }

    /**
     * Persian digit characters indexed by value 0 to 9. formatGrouped, toPersianDigits and the
     * fraction digit in formatAmount all read from it.
     */
    public static final char[] DIGITS = {'\u06f0', '\u06f1', '\u06f2', '\u06f3', '\u06f4', '\u06f5', '\u06f6', '\u06f7',
            '\u06f8', '\u06f9'};
}
