/*
 * Places each home-screen widget through Robolectric's AppWidgetManager shadow and reads back what
 * was drawn. Tests seed the tortevik_widget preferences and call WidgetRegistry.refreshAllWidgets
 * to redraw widgets already placed. They then compare content descriptions, which carry the text
 * shown, while tap reads the path extra of the activity started. Other tests call the renderers
 * directly, run the refresh work against the server with a forced status, and check the periodic
 * refresh that the enable and disable broadcasts schedule and cancel.
 */
package com.tortevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.widget.TextBitmapRenderer;
import app.widget.WidgetRegistry;
import app.widget.ThemeRegistry;
import app.widget.ThemeVariants;
import app.widget.WidgetRenderer;
import app.widget.WidgetTextStyle;

import com.tortevik.app.widget.BalanceWidget;
import com.tortevik.app.widget.BudgetWidget;
import com.tortevik.app.widget.CategoriesWidget;
import com.tortevik.app.widget.RecentWidget;
import com.tortevik.app.widget.SummaryWidget;
import com.tortevik.app.widget.UpcomingWidget;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import server.ServerStandIn;

/** The six home-screen widgets placed through the host, their cache, appearance and refresh. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Shadow of the app's AppWidgetManager; it creates widgets and keeps the inflated view for
     * each id.
     */
    private ShadowAppWidgetManager host;
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        Host.workManager();
        server = Host.server(false);
        host = shadowOf(AppWidgetManager.getInstance(Host.context()));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static SharedPreferences cache() {
        return Host.context().getSharedPreferences("tortevik_widget", 0);
    }

    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        // Creates a widget from the given layout and returns its id. The widget is drawn as it is
        // placed, so state must be seeded first or followed by a refresh.
        return host.createWidget(provider, layout);
    }

    private String text(int widget, int view) {
        // Returns null when the view has no content description.
        CharSequence description = host.getViewFor(widget).findViewById(view).getContentDescription();
        return description == null ? null : description.toString();
    }

    private boolean shown(int widget, int view) {
        return host.getViewFor(widget).findViewById(view).getVisibility() == View.VISIBLE;
    }

    /** Taps view and gives the path that MainActivity was opened at. */
    private String tap(int widget, int view) {
        host.getViewFor(widget).findViewById(view).performClick();
        // getNextStartedActivity removes the intent from the queue, so each tap is read once, in
        // order.
        return shadowOf(Host.context()).getNextStartedActivity().getStringExtra("com.tortevik.app.PATH");
    }

    private String login() {
        return Host.context().getString(R.string.widget_empty_login);
    }

    @Test
    public void loggedOutEveryWidgetAsksForLogin() {
        // When logged out, each widget puts the login prompt on its own view, so the view checked
        // differs per provider.
        assertEquals(login(), text(place(SummaryWidget.class, R.layout.widget_spend), R.id.spend_widget_caption));
        assertEquals(login(), text(place(BalanceWidget.class, R.layout.widget_summary), R.id.widget_caption));
        assertEquals(login(), text(place(UpcomingWidget.class, R.layout.widget_upcoming), R.id.upcoming_title));
        assertEquals(login(), text(place(CategoriesWidget.class, R.layout.widget_categories_row), R.id.category_row_0));
        assertEquals(login(), text(place(RecentWidget.class, R.layout.widget_recent), R.id.recent_empty));
        int budget = place(BudgetWidget.class, R.layout.widget_budget);
        assertEquals(login(), text(budget, R.id.budget_status));
        // Even when logged out, tapping the budget widget opens the panel root.
        assertEquals("/panel", tap(budget, R.id.budget_widget_root));
    }

    @Test
    public void pairedWithoutDataEachShowsNoData() {
        Host.pair();
        // No cache has been written, so after pairing every widget falls back to the no-data
        // string.
        String noData = Host.context().getString(R.string.widget_state_no_data);
        assertEquals(noData, text(place(SummaryWidget.class, R.layout.widget_spend), R.id.spend_widget_caption));
        assertEquals(noData, text(place(BalanceWidget.class, R.layout.widget_summary), R.id.widget_meta));
        assertEquals(noData, text(place(BudgetWidget.class, R.layout.widget_budget), R.id.budget_name));
        assertEquals(noData, text(place(UpcomingWidget.class, R.layout.widget_upcoming), R.id.upcoming_title));
        assertEquals(noData, text(place(RecentWidget.class, R.layout.widget_recent), R.id.recent_empty));
    }

    @Test
    public void spendAndBalanceShowTheCachedFigures() {
        Host.pair();
        // spent, balance and pending_sms are stored as numbers, month_label and unit as strings;
        // placing the widgets afterwards draws them at once.
        cache().edit().putLong("spent", 1234567).putLong("balance", -5000).putString("month_label", "آذر")
                .putString("unit", "rial").putInt("pending_sms", 3).commit();
        int spend = place(SummaryWidget.class, R.layout.widget_spend);
        // Amounts use Persian digits with the Arabic thousands separator, so 1234567 becomes
        // ۱٬۲۳۴٬۵۶۷.
        assertEquals("۱٬۲۳۴٬۵۶۷", text(spend, R.id.spend_widget_amount));
        assertEquals("ریال", text(spend, R.id.spend_widget_unit));
        // The pending count is formatted into the badge string as a Persian digit.
        assertEquals(Host.context().getString(R.string.widget_pending_sms, "۳"), text(spend, R.id.spend_widget_badge));
        host.getViewFor(spend).findViewById(R.id.spend_widget_add).performClick();
        // The add button opens the quick-add screen directly, not MainActivity with a path.
        Intent add = shadowOf(Host.context()).getNextStartedActivity();
        assertEquals("com.tortevik.app.quick.QuickAddActivity", add.getComponent().getClassName());
        int balance = place(BalanceWidget.class, R.layout.widget_summary);
        // Negative balances get the U+2212 minus sign, not a hyphen.
        assertEquals("−۵٬۰۰۰", text(balance, R.id.widget_amount));
        assertEquals("/panel", tap(balance, R.id.widget_root));
    }

    @Test
    public void budgetUnderNearAndOver() {
        Host.pair();
        int budget = place(BudgetWidget.class, R.layout.widget_budget);
        String[] expected = {"۵۰٪", "۹۰٪", "۱۲۰٪"};
        int[] pcts = {50, 90, 120};
        for (int i = 0; i < 3; i++) {
            // spent is pct times 10 against a total of 1000, so 90 gives 900 of 1000. The top
            // category carries the same percentage.
            cache().edit().putString("budget_json", "{\"total\":1000,\"spent\":" + pcts[i] * 10 + ",\"pct\":" + pcts[i]
                    + ",\"top\":{\"name\":\"خوراک\",\"pct\":" + pcts[i] + "}}").commit();
            // Placing drew the widget once; later cache changes show only after this redraw.
            WidgetRegistry.refreshAllWidgets(Host.context());
            assertEquals(expected[i], text(budget, R.id.budget_center));
        }
        // The loop ends on the 120 percent state, so the top-category line has switched to the
        // warning string.
        assertEquals(Host.context().getString(R.string.widget_budget_top_warn, "خوراک", "۱۲۰٪"), text(budget, R.id.budget_name));
        // A JSON null budget moves the tap target from the panel root to the categories page.
        cache().edit().putString("budget_json", "null").commit();
        WidgetRegistry.refreshAllWidgets(Host.context());
        assertEquals("/panel/categories", tap(budget, R.id.budget_widget_root));
    }

    @Test
    public void upcomingOverdueTodayAndNextWeek() {
        Host.pair();
        int upcoming = place(UpcomingWidget.class, R.layout.widget_upcoming);
        // The four cases are overdue, today, a few days ahead, and far enough off that the widget
        // shows due_label instead of a count.
        int[] days = {-3, 0, 5, 9};
        String[] labels = {"۳ روز گذشته", "امروز", "۵ روز دیگه", "۱۴۰۵/۱۰/۰۳"};
        for (int i = 0; i < days.length; i++) {
            cache().edit().putString("upcoming_json", "{\"title\":\"اجاره\",\"amount\":9000000,\"kind\":\"check\",\"days\":" + days[i]
                    + ",\"due_label\":\"۱۴۰۵/۱۰/۰۳\"}").commit();
            WidgetRegistry.refreshAllWidgets(Host.context());
            assertEquals(labels[i], text(upcoming, R.id.upcoming_status));
        }
        // 9000000 is shortened to millions and written as ۹ م.
        assertEquals("۹ م", text(upcoming, R.id.upcoming_amount));
        assertEquals("/panel/checks", tap(upcoming, R.id.upcoming_widget_root));
    }

    @Test
    public void recentShowsIncomeAndExpense() {
        Host.pair();
        cache().edit().putString("recent_json", "[{\"title\":\"حقوق\",\"amount\":2500000,\"type\":\"income\"},"
                + "{\"title\":\"نان\",\"emoji\":\"🍞\",\"amount\":45000},7]").commit();
        int recent = place(RecentWidget.class, R.layout.widget_recent);
        // Income gets a plus sign and a short form: 2500000 becomes +۲٫۵ م with the Persian
        // decimal separator. The 45000 expense keeps its full digits.
        assertEquals("+۲٫۵ م", text(recent, R.id.recent_amount_0));
        // An emoji, when given, is placed before the title with a space.
        assertEquals("🍞 نان", text(recent, R.id.recent_title_1));
        assertEquals("−۴۵٬۰۰۰", text(recent, R.id.recent_amount_1));
        assertFalse(shown(recent, R.id.recent_row_2));
        assertEquals("/panel/transactions", tap(recent, R.id.recent_widget_root));
    }

    @Test
    public void categoriesWithNoneTwoAndSixNames() {
        Host.pair();
        int row = place(CategoriesWidget.class, R.layout.widget_categories_row);
        // With no categories, the first row becomes the add button and the next row is hidden.
        assertEquals(Host.context().getString(R.string.widget_add_description), text(row, R.id.category_row_0));
        assertFalse(shown(row, R.id.category_row_1));
        // Names are joined with the U+001F unit separator.
        cache().edit().putString("categories", "خوراک\u001Fحمل").commit();
        WidgetRegistry.refreshAllWidgets(Host.context());
        assertEquals("حمل", text(row, R.id.category_row_1));
        assertFalse(shown(row, R.id.category_row_2));
        cache().edit().putString("categories", "a\u001Fb\u001Fc\u001Fd\u001Fe\u001Ff").commit();
        WidgetRegistry.refreshAllWidgets(Host.context());
        assertEquals("d", text(row, R.id.category_row_3));
        // Tapping a category row passes that row's name as the quick category.
        host.getViewFor(row).findViewById(R.id.category_row_2).performClick();
        assertEquals("c", shadowOf(Host.context()).getNextStartedActivity().getStringExtra("com.tortevik.app.QUICK_CATEGORY"));
    }

    @Test
    public void paletteThemeAndFontChangeWhatIsDrawn() {
        // One style is reused for every render, so only the text and the stored appearance vary.
        WidgetTextStyle style = new WidgetTextStyle(12f, true, -1, 1f, null, null, 40);
        Bitmap first = TextBitmapRenderer.renderText(Host.context(), "۱۲۳", style);
        // A second render with equal text and style returns the same cached bitmap instance.
        assertSame(first, TextBitmapRenderer.renderText(Host.context(), "۱۲۳", style));
        cache().edit().putString("panel_font", "iransans").putString("panel_palette", "rose").putString("panel_theme", "dark").commit();
        // Changing font, palette or theme in the preferences yields a new bitmap for the same text
        // and style. The cache therefore does not reuse a bitmap drawn under other settings.
        assertNotSame(first, TextBitmapRenderer.renderText(Host.context(), "۱۲۳", style));
        assertSame(((ThemeVariants) ThemeRegistry.THEMES.get("rose")).dark, WidgetRenderer.currentPalette(Host.context()));
        cache().edit().putString("panel_palette", "unknown").putString("panel_theme", "light").commit();
        // An unknown palette name falls back to teal.
        assertSame(((ThemeVariants) ThemeRegistry.THEMES.get("teal")).light, WidgetRenderer.currentPalette(Host.context()));
        for (int i = 0; i < 70; i++) {
            TextBitmapRenderer.renderText(Host.context(), "n" + i, style);
        }
        // 72 distinct renders leave 64 entries, because the cache holds at most 64.
        assertEquals(64, TextBitmapRenderer.cache.size());
    }

    @Test
    public void aFailedFetchRetriesAndKeepsTheCache() throws Exception {
        Host.pair();
        cache().edit().putLong("balance", 7).commit();
        server.forcedStatus = 503;
        // A 503 from the server makes the one-off refresh ask for a retry.
        WidgetRenderer.enqueueRefreshNow(Host.context());
        WorkInfo failed = Host.awaitWork("widget-refresh-now", true).get(0);
        assertEquals(WorkInfo.State.ENQUEUED, failed.getState());
        assertEquals(1, failed.getRunAttemptCount());
        // The balance cached before the failed fetch is left untouched.
        assertEquals(7, cache().getLong("balance", 0));
    }

    @Test
    public void theWorkerFetchesCachesAndRedrawsAndResumeAsksForIt() throws Exception {
        Host.pair();
        // One income of 3000000 and one expense of 1000000 give the balance of 2000000 checked
        // below.
        server.addEntry("حقوق", 3000000, true, "");
        server.addEntry("خرید", 1000000, false, "خوراک");
        server.categories.add("خوراک");
        // Spending 1000000 of a 2000000 budget yields pct 50.
        server.budgetTotal = 2000000;
        int balance = place(BalanceWidget.class, R.layout.widget_summary);
        // Creating and resuming MainActivity enqueues the widget-refresh-now work; the test makes
        // no enqueue of its own.
        Robolectric.buildActivity(MainActivity.class).setup();
        List<WorkInfo> refresh = Host.awaitWork("widget-refresh-now", true);
        assertEquals(WorkInfo.State.SUCCEEDED, refresh.get(0).getState());
        assertEquals(2000000, cache().getLong("balance", 0));
        assertEquals("خوراک", cache().getString("categories", null));
        assertTrue(cache().getString("budget_json", "").contains("\"pct\":50"));
        // Idling lets the redraw reach the placed widget before its text is read.
        Host.idle();
        assertEquals("۲٬۰۰۰٬۰۰۰", text(balance, R.id.widget_amount));
    }

    @Test
    public void placingSchedulesThePeriodicRefreshAndTheLastRemovalResets() throws Exception {
        // The enable broadcast is delivered directly, and it schedules the periodic refresh.
        new BudgetWidget().onReceive(Host.context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        WorkManager wm = WorkManager.getInstance(Host.context());
        assertFalse(wm.getWorkInfosForUniqueWork("widget-refresh-periodic").get().get(0).getState().isFinished());
        cache().edit().putLong("spent", 5).putString("panel_palette", "amber").commit();
        // The disable broadcast cancels the periodic work and clears cached figures such as spent.
        // Appearance settings like panel_palette survive.
        new BudgetWidget().onReceive(Host.context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(wm.getWorkInfosForUniqueWork("widget-refresh-periodic").get().get(0).getState().isFinished());
        assertFalse(cache().contains("spent"));
        assertEquals("amber", cache().getString("panel_palette", null));
    }

}
