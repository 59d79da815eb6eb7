package com.tortevik.app;

import common.CallbackHolder;
import common.ContextUtil;
import common.WorkDatabaseHolder;
import common.WorkSpecDao;
import common.WorkSpecMapper;
import common.WorkSpecQuery;
import common.WrappedCallback;

import support.ConnectionHandle;
import support.EdgeToEdgeBase;

import app.prefs.SmsPreferences;

import app.cancel.SchedulerCallback;

import app.webview.compat.CompatConverterHolder;
import webkitcompat.WebViewFeatureGate;

import app.webview.handlers.AppWebViewClient;
import app.webview.handlers.CallbackObserverAdapter;
import app.webview.handlers.PermissionChromeClient;
import app.webview.handlers.PermissionResultCallback;
import app.webview.handlers.WebEventDispatcher;

import app.widget.WidgetRegistry;
import app.widget.WidgetRenderer;

import observe.ObservedQuery;

import core.LazyBillingHolder;
import core.ResultUtil;
import core.UnitResult;

import collections.CollectionSizes;

import iab.BillingHelper;

import databinding.ExecutionRequest;

import edge.EdgeToEdgeApi31;

import viewcompat.ViewCompatInsets;
import viewcompat.ViewPropertyStore;

import market.BillingSession;

import checks.ArgChecks;

import text.StringsKt;

import boundary.BoundaryCasts;

import arch.SourceMap;

import persistence.DatabaseHandle;
import persistence.LiveQuery;
import persistence.SqlStatement;

import com.tortevik.app.notify.NotifyWorker;

import appbase.HostContext;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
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
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import androidx.activity.d;
import androidx.fragment.app.D_2;
import androidx.lifecycle.A_2;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

public final class MainActivity extends HostContext implements WebHost, BillingAware {
    public static final LinkedHashSet ALLOWED_MIME_TYPES;
    public ExecutionRequest binding;
    public final LazyBillingHolder billingHolder;
    public final androidx.activity.result.c_2 fileChooserLauncher;
    public final androidx.activity.result.c_2 notificationPermissionLauncher;
    public PermissionRequest pendingPermissionRequest;
    public final androidx.activity.result.c_2 smsPermissionLauncher;
    public SmsPreferences tokenStore;

    static {
        String[] mimeTypes = {"text/csv", "text/plain", "application/pdf", "application/json"};
        LinkedHashSet linkedHashSet = new LinkedHashSet(CollectionSizes.capacityFor(4));
        for (int i = 0; i < 4; i++) {
            linkedHashSet.add(mimeTypes[i]);
        }
        ALLOWED_MIME_TYPES = linkedHashSet;
    }

    /**
     * One callback class serves four roles, told apart by its index: 0 is the swipe refresh, and
     * 1, 2 and 3 are the notification, SMS and file launchers.
     */
    public MainActivity() {
        d initializer = new d(1, this);
        this.billingHolder = new LazyBillingHolder(initializer);
        this.notificationPermissionLauncher = j(new D_2(2), new PermissionResultCallback(this, 1));
        this.smsPermissionLauncher = j(new D_2(2), new PermissionResultCallback(this, 2));
        this.fileChooserLauncher = j(new D_2(2), new PermissionResultCallback(this, 3));
    }

    /**
     * Only a path beginning with exactly one slash is appended. A missing extra, "reports", "//x"
     * and null intents all fall back to "/panel", while "/reports" is kept as given.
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
        View view = getLayoutInflater().inflate(2131492893, null, false);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view;
        // The inflated root is itself the SwipeRefreshLayout. A layout without the WebView child
        // fails here, naming the missing resource.
        WebView webViewById = (WebView) DbUtil.findChildViewById(view, 2131296799);
        if (webViewById == null) {
            String resourceName = view.getResources().getResourceName(2131296799);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root and swipeRefresh slots hold the same layout object.
        ExecutionRequest executionRequest = new ExecutionRequest(swipeRefreshLayout, swipeRefreshLayout, webViewById, 12);
        this.binding = executionRequest;
        if (executionRequest != null) {
            setContentView((SwipeRefreshLayout) executionRequest.root);
            ContextUtil.configureWindow(getWindow(), false);
            ExecutionRequest rootBinding = this.binding;
            if (rootBinding != null) {
                WrappedCallback wrappedCallback = new WrappedCallback(9);
                WeakHashMap weakHashMap = ViewPropertyStore.animatorMap;
                ViewCompatInsets.setOnApplyWindowInsetsListener((SwipeRefreshLayout) rootBinding.root, wrappedCallback);
                this.tokenStore = new SmsPreferences(this);
                ExecutionRequest webBinding = this.binding;
                if (webBinding != null) {
                    WebView webView = (WebView) webBinding.webView;
                    // JavaScript must stay on for the page to reach the bridge added below.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setDatabaseEnabled(true);
                    // With wide viewport, overview and zoom off, the page is laid out at the
                    // WebView's own width and cannot be pinched.
                    webView.getSettings().setUseWideViewPort(false);
                    webView.getSettings().setLoadWithOverviewMode(false);
                    webView.getSettings().setSupportZoom(false);
                    webView.getSettings().setBuiltInZoomControls(false);
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
                    android.webkit.WebSettings webSettings = webView.getSettings();
                    ArgChecks.checkExpressionValue(webSettings, "getSettings(...)");
                    // When the feature flag is on but this WebView lacks support, the exception
                    // aborts onCreate. Otherwise automatic darkening of the page is turned off.
                    if (ContextUtil.isFeatureEnabled("ALGORITHMIC_DARKENING")) {
                        if (!WebViewFeatureGate.apiFeature.isSupported()) {
                            throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                        }
                        ((WebSettingsBoundaryInterface) BoundaryCasts.castTo(WebSettingsBoundaryInterface.class, ((WebkitToCompatConverterBoundaryInterface) CompatConverterHolder.compatConverter.boundary).convertSettings(webSettings))).setAlgorithmicDarkeningAllowed(false);
                    }
                    webView.setWebViewClient(new AppWebViewClient(this));
                    webView.setWebChromeClient(new PermissionChromeClient(this));
                    // Page scripts reach the bridge by this exact name, so renaming it breaks the
                    // web side.
                    webView.addJavascriptInterface(new JsBridge(this), "TortevikAndroid");
                    ExecutionRequest refreshBinding = this.binding;
                    if (refreshBinding != null) {
                        ((SwipeRefreshLayout) refreshBinding.swipeRefresh).setOnRefreshListener(new PermissionResultCallback(this, 0));
                        i().a(this, new androidx.fragment.app.z_2(this));
                        // Loads only on a fresh start. After recreation the history comes back
                        // through onRestoreInstanceState, and loading here would replace it.
                        if (savedInstanceState == null) {
                            ExecutionRequest loadBinding = this.binding;
                            if (loadBinding != null) {
                                ((WebView) loadBinding.webView).loadUrl(buildStartUrl(getIntent()));
                            } else {
                                ArgChecks.throwUninitialized("binding");
                                throw null;
                            }
                        }
                        // Observe the work info of the one-off notification poll
                        SchedulerCallback schedulerCallback = SchedulerCallback.getInstance(this);
                        WorkSpecDao workSpecDao = schedulerCallback.workDatabase.u();
                        // The query takes one argument, the unique work name. It yields an empty
                        // list until work under that name has been enqueued.
                        SqlStatement statement = SqlStatement.acquire("SELECT id, state, output, run_attempt_count, generation, required_network_type, required_network_request, requires_charging, requires_device_idle, requires_battery_not_low, requires_storage_not_low, trigger_content_update_delay, trigger_max_content_delay, content_uri_triggers, initial_delay, interval_duration, flex_duration, backoff_policy, backoff_delay_duration, last_enqueue_time, period_count, next_schedule_time_override, stop_reason FROM workspec WHERE id IN (SELECT work_spec_id FROM workname WHERE name=?)", 1);
                        statement.bindString("notify-poll-now", 1);
                        WorkDatabase database = workSpecDao.database;
                        // These are the tables the query depends on. Every name must be known to
                        // the tracker, or construction fails.
                        String[] tableNames = {"WorkTag", "WorkProgress", "workspec", "workname"};
                        WorkSpecQuery query = new WorkSpecQuery(workSpecDao, statement, 0);
                        DatabaseHandle tracker = database.e;
                        String[] resolvedTables = tracker.resolveTables(tableNames);
                        for (int i = 0; i < resolvedTables.length; i++) {
                            String tableName = resolvedTables[i];
                            Map tableIds = tracker.tableIds;
                            // Locale.US keeps the lookup stable under locales with other casing
                            // rules. For example, "WorkTag" becomes "worktag".
                            String lowerCase = tableName.toLowerCase(Locale.US);
                            if (!tableIds.containsKey(lowerCase)) {
                                throw new IllegalArgumentException("There is no table with name ".concat(tableName));
                            }
                        }
                        WorkDatabaseHolder container = tracker.liveDataContainer;
                        // The query reruns whenever one of the resolved tables changes.
                        LiveQuery liveQuery = new LiveQuery((WorkDatabase_Impl) container.database, container, query, resolvedTables);
                        WrappedCallback mapper = WorkSpecMapper.workInfoMapper;
                        Object lock = new Object();
                        A_2 mediator = new A_2();
                        SourceMap sources = mediator.l = new SourceMap();
                        ObservedQuery observer = new ObservedQuery(schedulerCallback.taskExecutor, lock, mapper, mediator);
                        androidx.lifecycle.z_2 source = new androidx.lifecycle.z_2(liveQuery, observer);
                        // A source can be added only once per observer. Adding the same query with
                        // a different observer throws.
                        androidx.lifecycle.z_2 existing = (androidx.lifecycle.z_2) sources.putIfAbsent(liveQuery, source);
                        if (existing != null && existing.b != observer) {
                            throw new IllegalArgumentException("This source was already added with the different observer");
                        }
                        if (existing == null && mediator.c > 0) {
                            liveQuery.e(source);
                        }
                        CallbackHolder callbackHolder = new CallbackHolder(2, this);
                        mediator.d(this, new CallbackObserverAdapter(callbackHolder));
                        return;
                    }
                    ArgChecks.throwUninitialized("binding");
                    throw null;
                }
                ArgChecks.throwUninitialized("binding");
                throw null;
            }
            ArgChecks.throwUninitialized("binding");
            throw null;
        }
        ArgChecks.throwUninitialized("binding");
        throw null;
    }

    @Override
    public final void onDestroy() {
        // Clearing connected first keeps onResume from querying inventory during teardown. Any
        // failure while disposing is caught, so super.onDestroy always runs.
        BillingClientHolder billingClientHolder = (BillingClientHolder) this.billingHolder.get();
        if (billingClientHolder != null) {
            billingClientHolder.connected = false;
            try {
                BillingSession session = billingClientHolder.session;
                BillingHelper helper = session.helper;
                ConnectionHandle connection = session.connection;
                // The connection may be null if setup never bound.
                if (connection != null) {
                    connection.removeListener(session.listener);
                }
                session.disposed = true;
                session.listener = null;
            } catch (Throwable e) {
                ContextUtil.toFailure(e);
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        ArgChecks.checkParameter(intent, "intent");
        super.onNewIntent(intent);
        // Later getIntent calls then see this intent. Each new intent reloads the start URL and
        // drops the current page.
        setIntent(intent);
        ExecutionRequest currentBinding = this.binding;
        if (currentBinding != null) {
            ((WebView) currentBinding.webView).loadUrl(buildStartUrl(intent));
        } else {
            ArgChecks.throwUninitialized("binding");
            throw null;
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        ArgChecks.checkParameter(savedInstanceState, "savedInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        ExecutionRequest currentBinding = this.binding;
        if (currentBinding != null) {
            ((WebView) currentBinding.webView).restoreState(savedInstanceState);
        } else {
            ArgChecks.throwUninitialized("binding");
            throw null;
        }
    }

    @Override
    public final void onResume() {
        Object result;
        super.onResume();
        // Sent on every resume because permissions and settings may have changed while the app was
        // away.
        pushStateToWeb();
        if (WidgetRegistry.hasAnyWidgets(this)) {
            WidgetRenderer.enqueueRefreshNow(this);
        }
        NotifyConfig notifyConfig = NotifyWorker.CONFIG;
        ContextUtil.configureNotifications(this, false);
        BillingClientHolder billingClientHolder = (BillingClientHolder) this.billingHolder.get();
        // Queries only while connected. Exceptions are captured as a result and logged, so resume
        // always completes.
        if (billingClientHolder != null && billingClientHolder.connected) {
            try {
                billingClientHolder.session.queryInventoryAsync(new PurchaseListener(billingClientHolder));
                result = UnitResult.INSTANCE;
            } catch (Throwable e) {
                result = ContextUtil.toFailure(e);
            }
            Throwable failure = ResultUtil.exceptionOf(result);
            if (failure != null) {
                Log.w("MyketBilling", "queryInventoryAsync threw", failure);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        ArgChecks.checkParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        ExecutionRequest currentBinding = this.binding;
        if (currentBinding != null) {
            ((WebView) currentBinding.webView).saveState(outState);
        } else {
            ArgChecks.throwUninitialized("binding");
            throw null;
        }
    }

    /**
     * Below API 33 there is no runtime grant to ask for, and an existing grant also gives false.
     * Otherwise it is true when the app has never asked, or when the system still advises a
     * rationale. A second refusal without rationale gives false.
     */
    public final boolean shouldRequestNotificationPermission() {
        if (Build.VERSION.SDK_INT < 33 || ContextUtil.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == 0) {
            return false;
        }
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("tortevik-notify", 0);
        ArgChecks.checkExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        return !sharedPreferences.getBoolean("asked_before", false) || shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS");
    }

    /**
     * Serialised on the caller's thread and handed to the UI thread, where the WebView must be
     * touched. Index 1 marks the state push and index 0 arbitrary JSON.
     */
    public final void pushStateToWeb() {
        String string = buildState().toString();
        ArgChecks.checkExpressionValue(string, "toString(...)");
        runOnUiThread(new WebEventDispatcher(this, string, 1));
    }

    public final void pushJsonToWeb(JSONObject json) {
        String string = json.toString();
        ArgChecks.checkExpressionValue(string, "toString(...)");
        runOnUiThread(new WebEventDispatcher(this, string, 0));
    }

    public final JSONObject buildState() {
        try {
            JSONObject state = new JSONObject();
            SmsPreferences smsPreferences = this.tokenStore;
            if (smsPreferences == null) {
                ArgChecks.throwUninitialized("tokenStore");
                throw null;
            }
            // A stored but blank token counts as not paired.
            String string = smsPreferences.prefs.getString("api_token", null);
            if (string == null || StringsKt.isBlank(string)) {
                string = null;
            }
            state.put("paired", string != null);
            SmsPreferences smsPreferences2 = this.tokenStore;
            if (smsPreferences2 == null) {
                ArgChecks.throwUninitialized("tokenStore");
                throw null;
            }
            // Forwarding is reported only when the stored flag is set and RECEIVE_SMS is granted
            // right now.
            state.put("forwarding", smsPreferences2.prefs.getBoolean("forwarding_enabled", false) && ContextUtil.checkSelfPermission(this, "android.permission.RECEIVE_SMS") == 0);
            state.put("permission", ContextUtil.checkSelfPermission(this, "android.permission.RECEIVE_SMS") == 0);
            state.put("versionName", "1.8.1");
            state.put("versionCode", 16);
            state.put("microphone", true);
            state.put("microphonePermission", ContextUtil.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0);
            JSONObject notifyState = new JSONObject();
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("tortevik-notify", 0);
            ArgChecks.checkExpressionValue(sharedPreferences, "getSharedPreferences(...)");
            notifyState.put("enabled", sharedPreferences.getBoolean("server_enabled", false));
            notifyState.put("permission", DbUtil.notificationsEnabled(this));
            // Blocked is true only when notifications are off and the app may not ask again.
            notifyState.put("blocked", (DbUtil.notificationsEnabled(this) || this.shouldRequestNotificationPermission()) ? false : true);
            state.put("notify", notifyState);
            SharedPreferences sharedPreferences2 = getApplicationContext().getSharedPreferences("tortevik-sms-health", 0);
            ArgChecks.checkExpressionValue(sharedPreferences2, "getSharedPreferences(...)");
            JSONObject smsState = new JSONObject();
            // Timestamps read 0 when never recorded, and a missing outcome is sent as JSON null
            // rather than omitted.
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
            // Each probe below falls back to false if the service or call fails, so one failing
            // probe never drops the whole state.
            try {
                batteryOptimized = !applicationContext.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(applicationContext.getPackageName());
            } catch (Exception unused) {
            }
            limits.put("batteryOptimized", batteryOptimized);
            boolean backgroundRestricted = false;
            // isBackgroundRestricted exists only from API 28. Older devices report false.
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
                // Only a status of exactly 3 counts as data saver. Any other status or a failure
                // gives false.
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
            // Null build fields become empty strings, so the page always gets a string.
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
            // JSON errors leave unchanged, without a wrapping exception.
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates as is. The return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
