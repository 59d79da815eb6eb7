/*
 * Checks MainActivity's screen and the state the application sets up before it. The tests cover
 * the night mode and notification channel from app start, the start URL and paths taken from
 * intents, back navigation and swipe reload, restoring without a reload, and the JSON pushed to
 * the page on resume. Each test installs a fresh WorkManager first, and each builds its own
 * activity through Robolectric's setup where it needs one.
 */
package com.tortevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() throws Exception {
        Host.workManager();
    }

    @Test
    public void appStartSetsNightModeAndCreatesTheChannel() {
        // No activity is built here; the channel and night mode come from the manifest's
        // application, which Robolectric starts before the test.
        NotificationManager nm = Host.context().getSystemService(NotificationManager.class);
        NotificationChannel channel = nm.getNotificationChannel(channels.ChannelHelper.CHANNEL_ID);
        assertNotNull(channel);
        assertEquals(Host.context().getString(R.string.notify_channel_name), channel.getName().toString());
        assertEquals(Host.context().getString(R.string.notify_channel_description), channel.getDescription());
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void startLoadsThePanelAndPathsFromIntents() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowWebView web = shadowOf((WebView) activity.binding.webView);
        // The start URL with no PATH extra is the panel page on the web app's origin.
        assertEquals("https://webapp.example/panel", web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("TortevikAndroid") instanceof bridge.JsBridge);
        assertTrue(((WebView) activity.binding.webView).getSettings().getJavaScriptEnabled());

        controller.newIntent(new Intent().putExtra("com.tortevik.app.PATH", "/reports"));
        assertEquals("https://webapp.example/reports", web.getLastLoadedUrl());
        // A PATH starting with // is not used and the panel URL is returned, and a null intent
        // gives the panel URL as well.
        assertEquals("https://webapp.example/panel", MainActivity.buildStartUrl(new Intent().putExtra("com.tortevik.app.PATH", "//evil")));
        assertEquals("https://webapp.example/panel", MainActivity.buildStartUrl(null));
    }

    @Test
    public void backGoesBackInHistoryThenLeavesAndSwipeReloads() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) activity.binding.webView;
        webView.loadUrl("https://webapp.example/panel/reports");
        // While the WebView can go back, back presses step through its history and leave the
        // activity running.
        shadowOf(webView).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        // With no history left, the back press finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        // The screen may stay alive behind others; back still walks new history afterwards.
        shadowOf(webView).setCanGoBack(true);
        // History that appears after finishing is still walked, so the goBack count reaches 2.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());

        int reloads = shadowOf(webView).getReloadInvocations();
        // Built with the activity and 0, its onRefresh reloads the WebView exactly once.
        new app.webview.handlers.PermissionResultCallback(activity, 0).onRefresh();
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
        assertTrue(((SwipeRefreshLayout) activity.binding.root).isEnabled());
    }

    @Test
    public void stateIsSavedAndRestoredWithoutReloading() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup(saved);
        // A second activity built from the saved bundle restores the page without calling loadUrl,
        // so no URL is recorded as loaded.
        assertEquals(null, shadowOf((WebView) again.get().binding.webView).getLastLoadedUrl());
    }

    @Test
    public void resumePushesTheStateToThePage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // With billing disconnected, a resume sends only the state (no inventory query).
        activity.billingHolder.get().connected = false;
        controller.pause().resume();
        Host.idle();
        String js = shadowOf((WebView) activity.binding.webView).getLastEvaluatedJavascript();
        // The state goes out as a tortevik:state CustomEvent whose detail is the JSON, parsed
        // below with the same substring rule as BridgeTest.lastPush.
        assertTrue(js, js.startsWith("window.dispatchEvent(new CustomEvent('tortevik:state'"));
        JSONObject state = new JSONObject(js.substring(js.indexOf("detail: ") + 8, js.lastIndexOf("}));")));
        assertFalse(state.getBoolean("paired"));
        assertEquals("1.8.1", state.getString("versionName"));
        // No SMS has been handled, so sms.outcome is JSON null, not missing.
        assertTrue(state.getJSONObject("sms").isNull("outcome"));
        assertEquals(35, state.getJSONObject("limits").getInt("sdk"));

        // Arbitrary JSON is sent as a tortevik:message event, with the object itself as the
        // detail.
        activity.pushJsonToWeb(new JSONObject().put("a", 1));
        Host.idle();
        assertTrue(shadowOf((WebView) activity.binding.webView).getLastEvaluatedJavascript().contains("'tortevik:message', {detail: {\"a\":1}}"));
    }
}
