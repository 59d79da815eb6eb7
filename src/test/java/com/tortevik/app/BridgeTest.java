/*
 * Drives MainActivity's page bridge, its WebChromeClient and its lifecycle directly, then checks
 * what lands in preferences, in started intents and on the page. Each test installs a fresh
 * WorkManager, builds the activity through setup, and takes the object the WebView registered
 * under TortevikAndroid. lastPush reads the page's side by parsing the JSON detail out of the last
 * script the WebView evaluated. answerPermission replays the last recorded permission request into
 * onRequestPermissionsResult, so a bridge call that triggers a request must come before it.
 */
package com.tortevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.webview.handlers.PermissionChromeClient;
import billing.BillingClientHolder;
import bridge.JsBridge;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The page's calls into the app, the page's permissions, billing and the poll on resume. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Kept so tests can drive pause, resume and destroy on the same activity after setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The object the activity exposed to the page's JavaScript under TortevikAndroid, so tests
     * call it exactly as the page would.
     */
    private JsBridge bridge;

    @Before
    public void setUp() throws Exception {
        // WorkManager must be replaced before the activity is built, because setup runs onResume
        // and the activity can enqueue work there.
        Host.workManager();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        bridge = (JsBridge) shadowOf((WebView) activity.binding.webView).getJavascriptInterface("TortevikAndroid");
    }

    /**
     * The main looper is idled first so any script posted to it has been evaluated. The substring
     * skips the 8 characters of "detail: " and stops at the last "}));". For "...{detail:
     * {\"a\":1}}));" that yields {"a":1}, since the outer brace belongs to the event options.
     */
    private JSONObject lastPush() throws Exception {
        Host.idle();
        String js = shadowOf((WebView) activity.binding.webView).getLastEvaluatedJavascript();
        return new JSONObject(js.substring(js.indexOf("detail: ") + 8, js.lastIndexOf("}));")));
    }

    private void answerPermission(boolean granted) {
        // Only one result is passed, so this fits requests for a single permission; 0 and -1 are
        // PackageManager's granted and denied codes.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted ? 0 : -1});
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this is the same file where Host.server writes api_origin and
        // Host.pair writes api_token.
        return activity.getSharedPreferences("tortevik", 0);
    }

    @Test
    public void pairAndUnpairKeepTheTokenAndTellThePage() throws Exception {
        bridge.pair(Host.TOKEN);
        assertEquals(Host.TOKEN, prefs().getString("api_token", null));
        assertTrue(lastPush().getBoolean("paired"));
        bridge.unpair();
        assertNull(prefs().getString("api_token", null));
        assertFalse(lastPush().getBoolean("paired"));
    }

    /**
     * The denial is checked first: the flag must be stored false, and the page told so, even
     * though setForwarding(true) was asked for.
     */
    @Test
    public void forwardingAsksForTheSmsPermissionAndFollowsTheAnswer() throws Exception {
        bridge.setForwarding(true);
        assertEquals("android.permission.RECEIVE_SMS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(false);
        assertFalse(prefs().getBoolean("forwarding_enabled", true));
        assertFalse(lastPush().getBoolean("forwarding"));

        bridge.setForwarding(true);
        // The shadow application is granted the permission as well as the result being answered,
        // so any later check of the held permission agrees with the answer.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECEIVE_SMS");
        answerPermission(true);
        assertTrue(prefs().getBoolean("forwarding_enabled", false));
        assertTrue(lastPush().getBoolean("forwarding"));

        bridge.setForwarding(false);
        assertFalse(lastPush().getBoolean("forwarding"));
    }

    @Test
    public void notificationPermissionIsAskedOnceThenItsSettingsOpen() throws Exception {
        // Denied up front so the bridge goes on to a runtime request instead of finding the
        // permission already held.
        shadowOf(activity.getApplication()).denyPermissions("android.permission.POST_NOTIFICATIONS");
        bridge.requestNotificationPermission();
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(activity.getSharedPreferences("tortevik-notify", 0).getBoolean("asked_before", false));
        // Notifications are turned off before the answer arrives, so the state pushed after the
        // denial reports notify.blocked as true.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        answerPermission(false);
        assertTrue(lastPush().getJSONObject("notify").getBoolean("blocked"));

        // Because asked_before is now set, a second call opens the app's notification settings
        // instead of prompting again.
        bridge.requestNotificationPermission();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
    }

    @Test
    public void systemScreenFallsBackWhenItCannotStart() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for any intent
        // that nothing resolves. Only the app-details intent for package:com.tortevik.app is made
        // resolvable, so an unknown screen has to fall back to it.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo details = new ResolveInfo();
        details.activityInfo = new ActivityInfo();
        details.activityInfo.packageName = "com.android.settings";
        details.activityInfo.name = "AppDetails";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.tortevik.app")), details);
        bridge.openSystemScreen("android.settings.NO_SUCH_SCREEN");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
    }

    @Test
    public void widgetAppearanceIsStoredForTheWidgets() throws Exception {
        // The three values are checked under the panel_ keys in the tortevik_widget file, and a
        // state push to the page follows the save.
        bridge.setWidgetAppearance("dark", "ocean", "iransans");
        SharedPreferences widget = activity.getSharedPreferences("tortevik_widget", 0);
        assertEquals("dark", widget.getString("panel_theme", null));
        assertEquals("ocean", widget.getString("panel_palette", null));
        assertEquals("iransans", widget.getString("panel_font", null));
        assertTrue(lastPush().has("paired"));
    }

    @Test
    public void microphoneIsGrantedOnlyWithRecordAudio() {
        PermissionChromeClient chrome = (PermissionChromeClient) shadowOf((WebView) activity.binding.webView).getWebChromeClient();
        AtomicReference<String> outcome = new AtomicReference<>();
        // A minimal request for audio capture only; grant and deny record which way the client
        // answered the page.
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://webapp.example"); }
            public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
            public void grant(String[] resources) { outcome.set("granted"); }
            public void deny() { outcome.set("denied"); }
        };
        // Without RECORD_AUDIO the client neither grants nor denies at once. It parks the request
        // on the activity and asks for the runtime permission.
        chrome.onPermissionRequest(request);
        assertEquals(request, activity.pendingPermissionRequest);
        answerPermission(false);
        assertEquals("denied", outcome.get());
        // A denied runtime answer denies the page's request and clears the pending slot, so a
        // later request can park again.
        assertNull(activity.pendingPermissionRequest);

        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // With RECORD_AUDIO already held, the request is granted straight away and no runtime
        // prompt is answered.
        chrome.onPermissionRequest(request);
        assertEquals("granted", outcome.get());
    }

    @Test
    public void fileUploadOffersOnlyAllowedTypesAndReturnsThePick() {
        PermissionChromeClient chrome = (PermissionChromeClient) shadowOf((WebView) activity.binding.webView).getWebChromeClient();
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"text/csv", "image/png"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        // The WebView argument is null and params.createIntent is never used. Returning true means
        // the client owns the callback and must call it later.
        assertTrue(chrome.onShowFileChooser(null, picked::set, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser intent's type comes out as the first accepted type, text/csv.
        assertEquals("text/csv", chooser.getType());
        Uri file = Uri.parse("content://files/report.csv");
        // The picked content URI comes back through the activity result and reaches the page's
        // callback as the first element of the array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked.get()[0]);
    }

    @Test
    public void purchaseAnswersUnpaidUnlessTheMarketRecordsIt() throws Exception {
        bridge.purchase("premium");
        JSONObject result = lastPush();
        assertEquals("purchase", result.getString("event"));
        assertFalse(result.getBoolean("ok"));

        BillingClientHolder holder = activity.billingHolder.get();
        // Records a purchase of premium with token tok-1 in the billing session's helper, so the
        // next purchase call finds it and reports that token.
        holder.session.helper.recordPurchase("premium", "tok-1");
        bridge.purchase("premium");
        assertTrue(lastPush().getBoolean("ok"));
        assertEquals("tok-1", lastPush().getString("purchaseToken"));
    }

    @Test
    public void inventoryIsQueriedOnResumeWhileConnectedAndDestroyDisposes() throws Exception {
        activity.billingHolder.get().session.helper.recordPurchase("premium", "tok-2");
        // Billing is connected after setup, so a resume queries the inventory and pushes an
        // inventory event listing owned products.
        controller.pause().resume();
        JSONObject inventory = lastPush();
        assertEquals("inventory", inventory.getString("event"));
        assertEquals("premium", inventory.getJSONArray("owned").getString(0));

        BillingClientHolder holder = activity.billingHolder.get();
        // Destroy must disconnect the holder, dispose its session and remove every listener from
        // the connection.
        controller.pause().stop().destroy();
        assertFalse(holder.connected);
        assertTrue(holder.session.disposed);
        assertTrue(holder.session.connection.listeners.isEmpty());
    }

    @Test
    public void resumeAsksForAPollAndItsEndReachesThePage() throws Exception {
        // Billing is marked disconnected so the resume skips the inventory query and the last push
        // is the state.
        activity.billingHolder.get().connected = false;
        controller.pause().resume();
        List<WorkInfo> polls = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("notify-poll-now").get();
        // Resume enqueues exactly one entry under the unique name notify-poll-now.
        assertEquals(1, polls.size());
        // A marker push is made so the loop below can tell when a later push from the work
        // observer has replaced it as the last evaluated script.
        activity.pushJsonToWeb(new JSONObject().put("marker", 1));
        Host.awaitWork("notify-poll-now", true);
        // Not paired: the poll ends at once, and the observer sends the state again.
        WebView webView = (WebView) activity.binding.webView;
        // Waits at most 100 rounds of 20 ms, idling the looper each time, until the last script no
        // longer holds the marker.
        for (int i = 0; i < 100 && shadowOf(webView).getLastEvaluatedJavascript().contains("marker"); i++) {
            Thread.sleep(20);
            Host.idle();
        }
        JSONObject state = lastPush();
        assertFalse(state.getBoolean("paired"));
        assertTrue(WorkManager.getInstance(activity).getWorkInfosForUniqueWork("notify-poll-now").get().get(0).getState().isFinished());
    }
}
