package com.tortevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.widget.WidgetRenderer;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.tortevik.app.quick.QuickAddActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ServerStandIn;

/** The quick-add sheet that the widgets open, and the log it queues. */
// WorkManager reads the clock through System.currentTimeMillis; instrumented, it follows the
// looper's clock, so the log's 20-second delay can pass.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class QuickAddTest {
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        Host.workManager();
        server = Host.server(false);
        // Categories are stored as one string joined by U+001F, so this value yields the two chips
        // counted below.
        Host.context().getSharedPreferences("tortevik_widget", 0).edit()
                .putString("categories", "خوراک\u001Fحمل‌ونقل").putString("default_account", "ملت").commit();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static QuickAddActivity open(String category) {
        Intent intent = new Intent(Host.context(), QuickAddActivity.class);
        // With no category given the extra is left out entirely, so the sheet opens with nothing
        // preselected.
        if (category != null) {
            intent.putExtra("com.tortevik.app.QUICK_CATEGORY", category);
        }
        return Robolectric.buildActivity(QuickAddActivity.class, intent).setup().get();
    }

    @Test
    public void withoutLoginTheSheetSaysSoAndCloses() {
        QuickAddActivity sheet = open(null);
        // Host.server(false) leaves no token, so the sheet shows the login-required toast and
        // finishes during setup.
        assertTrue(sheet.isFinishing());
        assertEquals(sheet.getString(R.string.quick_add_login_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chipsAccountAndTheSaveRule() {
        Host.pair();
        QuickAddActivity sheet = open("حمل‌ونقل");
        ChipGroup chips = sheet.findViewById(R.id.category_chips);
        assertEquals(2, chips.getChildCount());
        assertFalse(((Chip) chips.getChildAt(0)).isChecked());
        // The passed category preselects the matching chip, and the account label is built from
        // default_account.
        assertTrue(((Chip) chips.getChildAt(1)).isChecked());
        assertEquals(sheet.getString(R.string.quick_add_account_chip, "ملت"), ((TextView) sheet.findViewById(R.id.account_label)).getText().toString());
        // A category that matches no chip leaves selectedCategory null.
        assertNull(open("ناشناخته").selectedCategory);

        // Clicking another chip selects it and unchecks the previous one, so only one is checked
        // at a time.
        chips.getChildAt(0).performClick();
        assertEquals("خوراک", sheet.selectedCategory);
        assertFalse(((Chip) chips.getChildAt(1)).isChecked());

        Button save = sheet.findViewById(R.id.save_button);
        assertFalse(save.isEnabled());
        ((EditText) sheet.findViewById(R.id.amount_input)).setText("۱۲,۵۰۰");
        assertTrue(save.isEnabled());
        assertEquals(sheet.getString(R.string.quick_add_preview, WidgetRenderer.formatSigned(12500)),
                ((TextView) sheet.findViewById(R.id.preview_label)).getText().toString());
        ((EditText) sheet.findViewById(R.id.amount_input)).setText("0");
        // A zero amount disables save again and clears the preview text.
        assertFalse(save.isEnabled());
        assertEquals("", ((TextView) sheet.findViewById(R.id.preview_label)).getText().toString());
        // Tapping the scrim outside the sheet closes it without saving.
        sheet.findViewById(R.id.scrim).performClick();
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void saveQueuesTheLogAndTheWorkerSendsIt() throws Exception {
        Host.pair();
        QuickAddActivity sheet = open("خوراک");
        EditText amount = sheet.findViewById(R.id.amount_input);
        amount.setText("45000");
        // The keyboard's Done action saves just as the button does, closing the sheet and showing
        // the queued toast with the formatted amount.
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(sheet.isFinishing());
        assertEquals(sheet.getString(R.string.quick_add_queued, WidgetRenderer.formatSigned(45000)), ShadowToast.getTextOfLatestToast());

        List<WorkInfo> queued = WorkManager.getInstance(sheet).getWorkInfosByTag("quick-log").get();
        assertEquals(1, queued.size());
        // The looper clock is moved 21 seconds, past the log's 20-second delay, so the queued work
        // becomes eligible to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // awaitWork is called by tag here, not by unique name, because the log is enqueued under
        // the quick-log tag.
        assertEquals(WorkInfo.State.SUCCEEDED, Host.awaitWork("quick-log", false).get(0).getState());
        assertEquals(1, server.quickLogs.size());
        assertEquals(45000, server.quickLogs.get(0).getLong("amount"));
        assertEquals("خوراک", server.quickLogs.get(0).getString("category"));
        // The account sent with the log is the default_account from the widget preferences, since
        // the sheet offers no other choice in this test.
        assertEquals("ملت", server.quickLogs.get(0).getString("account"));
    }
}
