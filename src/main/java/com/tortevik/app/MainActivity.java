/*
 * Hosts a single WebView that shows the remote web app and links it to native features: permission
 * prompts, a file chooser, in-app billing, widget refresh and a background notification poll.
 * onCreate builds the view tree, configures the WebView and loads a start page chosen from the
 * launching intent. onNewIntent reloads the page from later intents, and save/restore keep the
 * page history when the activity is recreated. Each resume pushes a JSON snapshot to the page
 * through buildState and pushStateToWeb, covering pairing, permissions, notifications, SMS health
 * and device limits, and rechecks purchases when billing is connected. The binding and the SMS
 * token store are set in onCreate and must exist before any later callback reads them.
 */
package com.tortevik.app;

import common.ContextUtil;
import common.InsetsPaddingListener;
import common.PollFinishedCallback;

import support.ConnectionHandle;
import support.EdgeToEdgeBase;

import app.prefs.SmsPreferences;

import app.webview.handlers.AppWebViewClient;
import app.webview.handlers.CallbackObserverAdapter;
import app.webview.handlers.PermissionChromeClient;
import app.webview.handlers.PermissionResultCallback;
import app.webview.handlers.WebEventDispatcher;

import app.widget.WidgetRegistry;
import app.widget.WidgetRenderer;

import core.LazyBillingHolder;
import core.ResultUtil;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import iab.BillingHelper;

import databinding.ActivityMainBinding;

import edge.EdgeToEdgeApi31;

import market.BillingSession;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import com.tortevik.app.notify.NotifyWorker;

import java.util.LinkedHashSet;

import org.json.JSONObject;

import util.DbUtil;
import util.NotifyConfig;

import billing.BillingAware;
import billing.BillingClientHolder;
import billing.PurchaseListener;

import bridge.JsBridge;
import bridge.WebHost;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.webkit.WebSettingsCompat;
import androidx.work.WorkManager;

import app.support.DispatchRunnable;

/**
 * Serves as the WebHost that the bridge and web clients receive, and as the BillingAware owner of
 * the billing client supplied through billingHolder.
 */
public final class MainActivity extends ComponentActivity implements WebHost, BillingAware {
    /**
     * Insertion-ordered set of the four MIME types listed in the static block; sizing it with
     * mapCapacity(4) means adding them never triggers a rehash.
     */
    public static final LinkedHashSet ALLOWED_MIME_TYPES;
    /**
     * Set once in onCreate; the lifecycle methods below throw an uninitialized-property error if
     * they find it null.
     */
    public ActivityMainBinding binding;
    /**
     * The supplier hands this activity to BillingClientHolder; onDestroy, onResume and purchase
     * all read the client through get(), and the first two check it for null.
     */
    public final LazyBillingHolder billingHolder;
    public final ActivityResultLauncher<Intent> fileChooserLauncher;
    public final ActivityResultLauncher<String> notificationPermissionLauncher;
    public PermissionRequest pendingPermissionRequest;
    /** The page's file chooser waiting for fileChooserLauncher's result. */
    public ValueCallback<Uri[]> pendingFileCallback;
    public final ActivityResultLauncher<String> smsPermissionLauncher;
    /**
     * Holds the API token and forwarding flag that buildState reads; it is assigned in onCreate,
     * so a buildState call before that throws an uninitialized-property error.
     */
    public SmsPreferences tokenStore;

    static {
        String[] mimeTypes = {"text/csv", "text/plain", "application/pdf", "application/json"};
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(4));
        for (int i = 0; i < 4; i++) {
            linkedHashSet.add(mimeTypes[i]);
        }
        ALLOWED_MIME_TYPES = linkedHashSet;
    }

    /**
     * Activity-result launchers must be registered before the activity reaches STARTED, so all
     * three are created at construction. Each uses the PermissionResultCallback type and differs
     * only in the integer passed with it; 0 is used separately for the swipe-refresh listener in
     * onCreate.
     */
    public MainActivity() {
        this.billingHolder = new LazyBillingHolder(() -> new BillingClientHolder(this));
        this.notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PermissionResultCallback(this, 1));
        this.smsPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PermissionResultCallback(this, 2));
        this.fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PermissionResultCallback(this, 3));
    }

    /**
     * Picks the page to open from an optional path extra and keeps it only if it starts with
     * exactly one slash. Null, relative or double-slash values fall back to /panel. Example:
     * "/billing" gives the base origin plus /billing, while "billing" and "//billing" both give
     * the origin plus /panel.
     */
    public static String buildStartUrl(Intent intent) {
        String string = intent != null ? intent.getStringExtra("com.tortevik.app.PATH") : null;
        if (string == null || !string.startsWith("/") || string.startsWith("//")) {
            string = "/panel";
        }
        return "https://webapp.example".concat(string);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        (Build.VERSION.SDK_INT >= 31 ? new EdgeToEdgeApi31(this) : new EdgeToEdgeBase(2, this)).apply();
        super.onCreate(savedInstanceState);
        // Inflates the layout with no parent; the root is the SwipeRefreshLayout, and the WebView
        // is looked up among its children.
        View view = getLayoutInflater().inflate(2131492893, null, false);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view;
        WebView webViewById = (WebView) DbUtil.findChildViewById(view, 2131296799);
        // If the layout lacks the WebView, this fails fast with the resource name in the message
        // rather than failing later with a bare null.
        if (webViewById == null) {
            String resourceName = view.getResources().getResourceName(2131296799);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root view is passed twice because it is both the binding's root and its
        // swipe-refresh layout.
        ActivityMainBinding mainBinding = new ActivityMainBinding(swipeRefreshLayout, swipeRefreshLayout, webViewById);
        this.binding = mainBinding;
        if (mainBinding != null) {
            setContentView((SwipeRefreshLayout) mainBinding.root);
            // Content draws behind the system bars, and the insets listener on the root is what
            // keeps it clear of them.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ActivityMainBinding rootBinding = this.binding;
            if (rootBinding != null) {
                InsetsPaddingListener insetsPadding = new InsetsPaddingListener();
                ViewCompat.setOnApplyWindowInsetsListener((SwipeRefreshLayout) rootBinding.root, insetsPadding);
                // Must be created before onResume runs buildState, which reads the token and the
                // forwarding flag from it.
                this.tokenStore = new SmsPreferences(this);
                ActivityMainBinding webBinding = this.binding;
                if (webBinding != null) {
                    WebView webView = (WebView) webBinding.webView;
                    // Script, DOM storage and database storage are turned on for the page. Wide
                    // viewport, overview mode and zoom are all off, so the page lays out at device
                    // width and cannot be zoomed. Media playback waits for a user gesture.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setDatabaseEnabled(true);
                    webView.getSettings().setUseWideViewPort(false);
                    webView.getSettings().setLoadWithOverviewMode(false);
                    webView.getSettings().setSupportZoom(false);
                    webView.getSettings().setBuiltInZoomControls(false);
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
                    android.webkit.WebSettings webSettings = webView.getSettings();
                    Intrinsics.checkNotNullExpressionValue(webSettings, "getSettings(...)");
                    // androidx.webkit throws for features the installed WebView does not support,
                    // so this setter is only called behind the feature check. When it is called,
                    // the WebView will not auto-darken the page.
                    if (ContextUtil.isFeatureEnabled("ALGORITHMIC_DARKENING")) {
                        WebSettingsCompat.setAlgorithmicDarkeningAllowed(webSettings, false);
                    }
                    webView.setWebViewClient(new AppWebViewClient(this));
                    webView.setWebChromeClient(new PermissionChromeClient(this));
                    // Exposes the bridge to page script as the global object TortevikAndroid.
                    webView.addJavascriptInterface(new JsBridge(this), "TortevikAndroid");
                    ActivityMainBinding refreshBinding = this.binding;
                    if (refreshBinding != null) {
                        ((SwipeRefreshLayout) refreshBinding.swipeRefresh).setOnRefreshListener(new PermissionResultCallback(this, 0));
                        // Registered with this activity as its lifecycle owner, so the dispatcher
                        // drops the callback when the activity is destroyed.
                        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                            @Override
                            public void handleOnBackPressed() {
                                // Back walks the page's history first, and only then leaves.
                                WebView webView = (WebView) binding.webView;
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                } else {
                                    setEnabled(false);
                                    getOnBackPressedDispatcher().onBackPressed();
                                    // From API 31 leaving a root screen may only move its task
                                    // to the back, so back walks the history again on return.
                                    setEnabled(true);
                                }
                            }
                        });
                        // Only a fresh start loads the start page. After recreation,
                        // onRestoreInstanceState restores the saved history instead, so the user
                        // stays on the page they were viewing.
                        if (savedInstanceState == null) {
                            ActivityMainBinding loadBinding = this.binding;
                            if (loadBinding != null) {
                                ((WebView) loadBinding.webView).loadUrl(buildStartUrl(getIntent()));
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                        }
                        // Observe the work info of the one-off notification poll. It yields an empty
                        // list until work under that name has been enqueued.
                        androidx.lifecycle.LiveData<java.util.List<androidx.work.WorkInfo>> pollInfos = WorkManager.getInstance(this).getWorkInfosForUniqueWorkLiveData("notify-poll-now");
                        // Work-info changes reach PollFinishedCallback through the adapter, and
                        // because this activity is the owner, delivery stops once it is destroyed.
                        PollFinishedCallback pollFinished = new PollFinishedCallback(this);
                        pollInfos.observe(this, new CallbackObserverAdapter(pollFinished));
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    @Override
    public final void onDestroy() {
        // Billing is torn down only when the holder returns a client.
        BillingClientHolder billingClientHolder = (BillingClientHolder) this.billingHolder.get();
        if (billingClientHolder != null) {
            // Marked disconnected first, so onResume's connected check no longer queries inventory
            // on this client.
            billingClientHolder.connected = false;
            // Detaches the session from its connection, flags it disposed and drops its listener.
            // Any throwable is wrapped as a Kotlin failure and discarded, so billing teardown
            // cannot stop super.onDestroy from running.
            try {
                BillingSession session = billingClientHolder.session;
                BillingHelper helper = session.helper;
                ConnectionHandle connection = session.connection;
                if (connection != null) {
                    connection.removeListener(session.listener);
                }
                session.disposed = true;
                session.listener = null;
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // Later getIntent calls then return this newest intent rather than the one that first
        // launched the activity.
        setIntent(intent);
        ActivityMainBinding currentBinding = this.binding;
        // Each new intent navigates the existing WebView to its path; without a valid path extra,
        // that path is /panel.
        if (currentBinding != null) {
            ((WebView) currentBinding.webView).loadUrl(buildStartUrl(intent));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(savedInstanceState, "savedInstanceState");
        // Runs after onCreate and only when state was saved; it restores the back/forward list
        // that onCreate deliberately did not load over.
        super.onRestoreInstanceState(savedInstanceState);
        ActivityMainBinding currentBinding = this.binding;
        if (currentBinding != null) {
            ((WebView) currentBinding.webView).restoreState(savedInstanceState);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    @Override
    public final void onResume() {
        Object result;
        super.onResume();
        // State is re-sent on every resume, so the page sees permission or setting changes made
        // while the activity was in the background, such as notifications switched off in system
        // settings.
        pushStateToWeb();
        // A widget refresh is queued only when at least one widget exists.
        if (WidgetRegistry.hasAnyWidgets(this)) {
            WidgetRenderer.enqueueRefreshNow(this);
        }
        NotifyWorker.CONFIG.pollNow(this, false);
        BillingClientHolder billingClientHolder = (BillingClientHolder) this.billingHolder.get();
        // Inventory is queried only on a connected client. Any throwable from the call becomes a
        // Kotlin failure value and is logged as a warning instead of escaping onResume.
        if (billingClientHolder != null && billingClientHolder.connected) {
            try {
                billingClientHolder.session.queryInventoryAsync(new PurchaseListener(billingClientHolder));
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
            Throwable failure = ResultUtil.exceptionOrNull(result);
            if (failure != null) {
                Log.w("MyketBilling", "queryInventoryAsync threw", failure);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        // Writes the WebView's back/forward list into the bundle that onRestoreInstanceState reads
        // later.
        super.onSaveInstanceState(outState);
        ActivityMainBinding currentBinding = this.binding;
        if (currentBinding != null) {
            ((WebView) currentBinding.webView).saveState(outState);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    /**
     * Decides whether asking for notification permission can still show a system prompt. It
     * returns false below API 33, where the permission is not requested at runtime, and false once
     * the permission is granted. Otherwise it returns true if the app has never asked, or if the
     * system says a rationale should be shown. Example: on API 33, asked before and denied with no
     * rationale pending, it returns false.
     */
    public final boolean shouldRequestNotificationPermission() {
        if (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("tortevik-notify", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        return !sharedPreferences.getBoolean("asked_before", false) || shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS");
    }

    @Override
    public final void askSmsPermission() {
        this.smsPermissionLauncher.launch("android.permission.RECEIVE_SMS");
    }

    @Override
    public final void askNotificationPermission() {
        // The flag is stored before launching so shouldRequestNotificationPermission can tell a
        // first request from a repeat one; without it, that method would always return true while
        // permission is denied.
        getApplicationContext().getSharedPreferences("tortevik-notify", 0).edit().putBoolean("asked_before", true).apply();
        this.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
    }

    @Override
    public final void purchase(String productId) {
        // Runs the purchase dispatch synchronously on the calling thread, with whatever client the
        // holder returns, which may be null.
        new DispatchRunnable((BillingClientHolder) this.billingHolder.get(), this, productId, 4).run();
    }

    @Override
    public final void openScreen(Intent intent, Intent fallback) {
        // Also runs directly on the calling thread, carrying the target intent and a fallback
        // intent.
        new DispatchRunnable(this, intent, fallback, 3).run();
    }

    /**
     * The JSON string is built on the calling thread, and only the string is handed to the UI
     * thread, where WebView calls must run.
     */
    public final void pushStateToWeb() {
        String string = buildState().toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        runOnUiThread(new WebEventDispatcher(this, string, 1));
    }

    /**
     * Same hand-off as pushStateToWeb for any JSON payload; the two differ only in the integer
     * passed to WebEventDispatcher.
     */
    public final void pushJsonToWeb(JSONObject json) {
        String string = json.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        runOnUiThread(new WebEventDispatcher(this, string, 0));
    }

    /**
     * Builds the snapshot sent to the page. The top level holds pairing, forwarding, SMS
     * permission, app version and microphone flags, and notify, sms and limits are nested objects.
     * Each system-service probe in limits is wrapped, so a failing service reports false instead
     * of failing the whole snapshot.
     */
    public final JSONObject buildState() {
        try {
            JSONObject state = new JSONObject();
            SmsPreferences smsPreferences = this.tokenStore;
            if (smsPreferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tokenStore");
                throw null;
            }
            String string = smsPreferences.prefs.getString("api_token", null);
            // A blank token counts as unpaired, the same as no token; for example, a token of only
            // spaces gives paired false.
            if (string == null || StringsKt.isBlank(string)) {
                string = null;
            }
            state.put("paired", string != null);
            SmsPreferences smsPreferences2 = this.tokenStore;
            if (smsPreferences2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tokenStore");
                throw null;
            }
            // Forwarding is reported as on only when the stored switch is on and RECEIVE_SMS is
            // still granted. Revoking the permission in settings therefore turns it off in the
            // snapshot without changing the preference.
            state.put("forwarding", smsPreferences2.prefs.getBoolean("forwarding_enabled", false) && ContextCompat.checkSelfPermission(this, "android.permission.RECEIVE_SMS") == PackageManager.PERMISSION_GRANTED);
            state.put("permission", ContextCompat.checkSelfPermission(this, "android.permission.RECEIVE_SMS") == PackageManager.PERMISSION_GRANTED);
            state.put("versionName", "1.8.1");
            state.put("versionCode", 16);
            state.put("microphone", true);
            state.put("microphonePermission", ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED);
            JSONObject notifyState = new JSONObject();
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("tortevik-notify", 0);
            Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
            notifyState.put("enabled", sharedPreferences.getBoolean("server_enabled", false));
            notifyState.put("permission", NotificationManagerCompat.from(this).areNotificationsEnabled());
            // blocked is true only when notifications are disabled and no prompt can be shown.
            // Example: API 33, denied, asked before, no rationale gives permission false,
            // shouldRequest false, blocked true; a user who was never asked gets blocked false.
            notifyState.put("blocked", (NotificationManagerCompat.from(this).areNotificationsEnabled() || this.shouldRequestNotificationPermission()) ? false : true);
            state.put("notify", notifyState);
            SharedPreferences sharedPreferences2 = getApplicationContext().getSharedPreferences("tortevik-sms-health", 0);
            Intrinsics.checkNotNullExpressionValue(sharedPreferences2, "getSharedPreferences(...)");
            JSONObject smsState = new JSONObject();
            // Timestamps default to 0 when never recorded, and a missing outcome is sent as JSON
            // null rather than left out.
            smsState.put("receivedAt", sharedPreferences2.getLong("received_at", 0L));
            smsState.put("queuedAt", sharedPreferences2.getLong("queued_at", 0L));
            smsState.put("attemptAt", sharedPreferences2.getLong("attempt_at", 0L));
            String string2 = sharedPreferences2.getString("outcome", null);
            smsState.put("outcome", string2 != null ? string2 : JSONObject.NULL);
            smsState.put("deliveredAt", sharedPreferences2.getLong("delivered_at", 0L));
            state.put("sms", smsState);
            Context applicationContext = getApplicationContext();
            JSONObject limits = new JSONObject();
            boolean batteryOptimized = false;
            try {
                // batteryOptimized is the inverse of being exempt from battery optimizations; if
                // the service is unavailable, the exception is caught and the value stays false.
                batteryOptimized = !applicationContext.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(applicationContext.getPackageName());
            } catch (Exception unused) {
            }
            limits.put("batteryOptimized", batteryOptimized);
            boolean backgroundRestricted = false;
            // isBackgroundRestricted exists only from API 28, so older devices report false.
            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    backgroundRestricted = applicationContext.getSystemService(ActivityManager.class).isBackgroundRestricted();
                } catch (Exception unused2) {
                    backgroundRestricted = false;
                }
            }
            limits.put("backgroundRestricted", backgroundRestricted);
            boolean dataSaver = true;
            try {
                // Data saver counts only when the status equals
                // ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED (3); the whitelisted and
                // disabled statuses give false.
                if (applicationContext.getSystemService(ConnectivityManager.class).getRestrictBackgroundStatus() != 3) {
                    dataSaver = false;
                }
            } catch (Exception unused3) {
                dataSaver = false;
            }
            limits.put("dataSaver", dataSaver);
            boolean powerSave = false;
            try {
                powerSave = applicationContext.getSystemService(PowerManager.class).isPowerSaveMode();
            } catch (Exception unused4) {
            }
            limits.put("powerSave", powerSave);
            // Missing build strings become empty strings, so the manufacturer, model and android
            // keys are always present.
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null) {
                manufacturer = "";
            }
            limits.put("manufacturer", manufacturer);
            String model = Build.MODEL;
            if (model == null) {
                model = "";
            }
            limits.put("model", model);
            String release = Build.VERSION.RELEASE;
            limits.put("android", release != null ? release : "");
            limits.put("sdk", Build.VERSION.SDK_INT);
            state.put("limits", limits);
            return state;
        } catch (Throwable th) {
            // JSONObject.put declares the checked JSONException; the helper rethrows it unchanged,
            // so buildState does not have to declare it and callers such as pushStateToWeb see it
            // propagate.
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
