package com.tortevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.tortevik.app.notify.NotifyWorker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ServerStandIn;

/** NotifyWorker's poll of the server stand-in, as the one-off poll that MainActivity asks for. */
@RunWith(RobolectricTestRunner.class)
public class NotifyPollTest {
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        Host.workManager();
        server = Host.server(true);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static WorkInfo poll() throws Exception {
        // REPLACE cancels any earlier entry under this name, so each call starts a fresh request
        // whose attempt count begins again at zero.
        WorkManager.getInstance(Host.context()).enqueueUniqueWork("notify-poll-now", ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.from(NotifyWorker.class));
        // awaitWork also returns on ENQUEUED after at least one attempt, so a retried poll comes
        // back here as ENQUEUED, not as a timeout.
        return Host.awaitWork("notify-poll-now", true).get(0);
    }

    private static boolean periodicScheduled() throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(Host.context()).getWorkInfosForUniqueWork("notify-poll-periodic").get();
        // A cancelled periodic entry counts as finished, so this is false both when it was never
        // scheduled and when the worker cancelled it.
        return !infos.isEmpty() && !infos.get(0).getState().isFinished();
    }

    private static SharedPreferences notifyPrefs() {
        return Host.context().getSharedPreferences("tortevik-notify", 0);
    }

    @Test
    public void withoutATokenPollingStops() throws Exception {
        // KEEP with a one-hour initial delay puts a periodic entry in place that will not run
        // during the test, so only the worker can remove it.
        WorkManager.getInstance(Host.context()).enqueueUniquePeriodicWork("notify-poll-periodic", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(NotifyWorker.class, 15, TimeUnit.MINUTES).setInitialDelay(1, TimeUnit.HOURS).build());
        Host.context().getSharedPreferences("tortevik", 0).edit().remove("api_token").commit();
        assertEquals(WorkInfo.State.SUCCEEDED, poll().getState());
        assertFalse(periodicScheduled());
        // With no token the worker ends successfully before contacting the server, and it also
        // cancels the periodic entry.
        assertTrue(server.polls.isEmpty());
    }

    @Test
    public void noticesArePostedWithTheirPathWhenAllowedAndDroppedWhenNot() throws Exception {
        server.notificationsEnabled = true;
        server.notices.add(new JSONObject(Map.of("id", "n1", "title", "قبض برق", "body", "سررسید فردا", "path", "/panel/recurring")));
        // A notice whose title is only a space is not posted, which leaves one notification from
        // the two notices.
        server.notices.add(new JSONObject(Map.of("id", "n2", "title", " ")));
        assertEquals(WorkInfo.State.SUCCEEDED, poll().getState());
        NotificationManager nm = Host.context().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("قبض برق", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The notice's path travels as the PATH extra on the content intent, which MainActivity
        // reads to open that page.
        assertEquals("/panel/recurring", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("com.tortevik.app.PATH"));
        // The query reports allowed=1 while notifications are enabled and carries the device_id
        // the worker stored in tortevik-notify.
        assertTrue(server.polls.get(0).contains("allowed=1"));
        assertTrue(server.polls.get(0).contains("device=" + notifyPrefs().getString("device_id", null)));
        assertTrue(notifyPrefs().getBoolean("server_enabled", false));
        assertTrue(periodicScheduled());
        // The periodic poll's first run starts at once; let it reach the server before going on.
        for (int i = 0; i < 250 && server.polls.size() < 2; i++) {
            Thread.sleep(20);
            Host.idle();
        }

        // Once notifications are off, the next poll reports allowed=0, posts nothing new and
        // cancels the periodic entry.
        shadowOf(nm).setNotificationsEnabled(false);
        server.notices.add(new JSONObject(Map.of("id", "n3", "title", "چک")));
        poll();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertTrue(server.polls.get(server.polls.size() - 1).contains("allowed=0"));
        assertFalse(periodicScheduled());
    }

    @Test
    public void aWrongTokenDisablesAndStopsPolling() throws Exception {
        // server_enabled is set first so the assertion below shows the stale token flipping it to
        // false.
        notifyPrefs().edit().putBoolean("server_enabled", true).commit();
        Host.context().getSharedPreferences("tortevik", 0).edit().putString("api_token", "stale").commit();
        assertEquals(WorkInfo.State.SUCCEEDED, poll().getState());
        assertFalse(notifyPrefs().getBoolean("server_enabled", true));
        assertFalse(periodicScheduled());
    }

    @Test
    public void serverErrorsAndNetworkFailuresRetry() throws Exception {
        // A 503 reply leaves the work ENQUEUED after one attempt, which means the worker asked to
        // retry.
        server.forcedStatus = 503;
        WorkInfo failed = poll();
        assertEquals(WorkInfo.State.ENQUEUED, failed.getState());
        assertEquals(1, failed.getRunAttemptCount());

        server.close();
        WorkInfo unreachable = poll();
        assertEquals(WorkInfo.State.ENQUEUED, unreachable.getState());
        assertEquals(1, unreachable.getRunAttemptCount());
    }
}
