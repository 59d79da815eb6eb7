package com.tortevik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.ServerStandIn;

/** What every test needs of the host: WorkManager as a device sets it up, and the server stand-in. */
public final class Host {
    public static final String TOKEN = "token-123";

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    private static ExecutorService lastTaskThread;

    /**
     * A fresh WorkManager for this test. The previous test's bookkeeping is let finish first, so
     * none of it reaches this test's main looper.
     */
    public static void workManager() throws Exception {
        if (lastTaskThread != null) {
            lastTaskThread.submit(() -> { }).get(5, TimeUnit.SECONDS);
        }
        lastTaskThread = Executors.newSingleThreadExecutor();
        // A device on a validated network, which WorkManager's network constraint asks for.
        ConnectivityManager cm = context().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Executor direct = Runnable::run;
        Configuration cfg = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build();
        // WorkManager's own bookkeeping runs on one background thread, as on a device: a coroutine
        // worker ends on another thread, and running that bookkeeping in place could deadlock.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context(), cfg, new WorkManagerTaskExecutor(lastTaskThread), true));
    }

    /** Starts the stand-in and points the app at it; paired sets the app's token too. */
    public static ServerStandIn server(boolean paired) throws Exception {
        ServerStandIn server = new ServerStandIn(TOKEN);
        context().getSharedPreferences("tortevik", 0).edit().putString("api_origin", server.origin()).commit();
        if (paired) {
            pair();
        }
        return server;
    }

    public static void pair() {
        context().getSharedPreferences("tortevik", 0).edit().putString("api_token", TOKEN).commit();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until all work under tag (or unique name) has finished, 10 s at most. */
    public static List<WorkInfo> awaitWork(String tagOrName, boolean unique) throws Exception {
        List<WorkInfo> infos = null;
        for (int i = 0; i < 200; i++) {
            idle();
            WorkManager wm = WorkManager.getInstance(context());
            infos = (unique ? wm.getWorkInfosForUniqueWork(tagOrName) : wm.getWorkInfosByTag(tagOrName)).get();
            boolean done = !infos.isEmpty();
            for (WorkInfo info : infos) {
                done &= info.getState().isFinished() || info.getState() == WorkInfo.State.ENQUEUED && info.getRunAttemptCount() > 0;
            }
            if (done) {
                return infos;
            }
            Thread.sleep(50);
        }
        return infos;
    }
}
