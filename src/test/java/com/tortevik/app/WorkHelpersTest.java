/*
 * Exercises DispatchRunnable, whose int argument picks which job it does, along with the app's
 * processor, network tracker and small support helpers. Each test builds the runnable with the
 * objects that job needs and runs it on the test thread. It then checks the effect: cancelled
 * work, a failed font load, a settled future or a listener call. Host.workManager prepares
 * WorkManager so the tests can use its real work database.
 */
package com.tortevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.cancel.StartToken;
import app.cancel.SuspendingCallCoroutineKt;
import app.cancel.WorkerProcessor;
import app.constraints.NetworkStateTracker;
import app.support.AbortableLatch;
import app.support.BackInvokedCompat;
import app.support.DispatchRunnable;
import app.support.JobTextCompat;
import app.support.LatchAbortException;

import com.tortevik.app.sms.SmsUploadWorker;

import common.ExecutorHolder;
import common.GenerationalId;

import exec.ExecutionRequest;

import fonts.FontRequestHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DispatchRunnable's work kinds, the app's processor, constraint tracking and the small helpers. */
@RunWith(RobolectricTestRunner.class)
public class WorkHelpersTest {
    @Before
    public void setUp() throws Exception {
        Host.workManager();
    }

    @Test
    public void kindOneCancelsOnlyTheUnfinishedWorkOfOneName() throws Exception {
        WorkManager wm = WorkManager.getInstance(Host.context());
        // The hour's delay keeps both requests ENQUEUED, so only the cancellation can change their
        // state.
        for (String name : new String[]{"first", "second"}) {
            wm.enqueueUniqueWork(name, ExistingWorkPolicy.KEEP,
                    new OneTimeWorkRequest.Builder(SmsUploadWorker.class).setInitialDelay(1, TimeUnit.HOURS).build()).getResult().get();
        }
        WorkManagerImpl impl = WorkManagerImpl.getInstance(Host.context());
        // Kind 1 takes the database, a unique-work name and the manager, and cancels only that
        // name's work.
        new DispatchRunnable(impl.getWorkDatabase(), "first", impl, 1).run();
        assertEquals(WorkInfo.State.CANCELLED, wm.getWorkInfosForUniqueWork("first").get().get(0).getState());
        assertEquals(WorkInfo.State.ENQUEUED, wm.getWorkInfosForUniqueWork("second").get().get(0).getState());
    }

    @Test
    public void kindTwoReportsAMissingFontProviderAndShutsItsExecutor() {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        EmojiCompat.MetadataRepoLoaderCallback callback = new EmojiCompat.MetadataRepoLoaderCallback() {
            public void onLoaded(MetadataRepo repo) { fail(); }
            public void onFailed(Throwable t) { failure.set(t); }
        };
        // The pool has no core threads and at most one, so the test can see the runnable shut it
        // down.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Kind 2 tries to load emoji metadata through the font request. With no provider, it
        // reports the failure to the callback.
        new DispatchRunnable(new FontRequestHolder(Host.context()), callback, executor, 2).run();
        assertEquals("EmojiCompat font provider not available on this device.", failure.get().getMessage());
        assertTrue(executor.isShutdown());
    }

    /**
     * A Kotlin zero-argument function for the future tests: it returns its value, or throws it
     * when the value is a RuntimeException.
     */
    private static final class Answer extends Lambda<Object> implements Function0<Object> {
        private final Object value;

        Answer(Object value) {
            // Lambda's constructor takes the arity, which is zero here.
            super(0);
            this.value = value;
        }

        @Override
        public Object invoke() {
            if (value instanceof RuntimeException) {
                throw (RuntimeException) value;
            }
            return value;
        }
    }

    @Test
    public void kindsFiveAndSixCompleteOrFailTheFutureUnlessCancelled() throws Exception {
        SettableFuture<Object> done = SettableFuture.create();
        // With the flag false, the function runs and its result completes the future.
        new DispatchRunnable(new AtomicBoolean(false), done, new Answer("ok"), 5).run();
        assertEquals("ok", done.get());

        SettableFuture<Object> failed = SettableFuture.create();
        // A thrown exception fails the future and surfaces as the cause of the ExecutionException.
        new DispatchRunnable(new AtomicBoolean(false), failed, new Answer(new IllegalStateException("boom"))).run();
        try {
            failed.get();
            fail();
        } catch (ExecutionException e) {
            assertEquals("boom", e.getCause().getMessage());
        }

        SettableFuture<Object> skipped = SettableFuture.create();
        // A set flag skips the function, so the future is neither completed nor failed.
        new DispatchRunnable(new AtomicBoolean(true), skipped, new Answer("never")).run();
        assertFalse(skipped.isDone());
    }

    @Test
    public void startedWorkIsDroppedWhenItEndsAndListenersHearOfIt() {
        // A direct executor runs everything on the test thread, so listener calls are visible
        // right after run returns.
        WorkerProcessor processor = new WorkerProcessor(Runnable::run);
        List<String> heard = new ArrayList<>();
        processor.listeners.add((GenerationalId id, boolean reschedule) -> heard.add(id.workSpecId + "=" + reschedule));
        WorkSpec spec = new WorkSpec("w1", SmsUploadWorker.class.getName());
        // Kind 8 starts the work for the token and runs the request. When the request ends, the
        // worker is removed and listeners are told with reschedule set to true.
        new DispatchRunnable(new ExecutorHolder(processor), new StartToken(spec), new ExecutionRequest(() -> true), 8).run();
        assertEquals(List.of("w1=true"), heard);
        assertNull(processor.getWorker("w1"));

        // A request that throws still reaches the listeners, again with true.
        new DispatchRunnable(new ExecutorHolder(processor), new StartToken(spec), new ExecutionRequest(() -> {
            throw new IllegalStateException("failed");
        }), 8).run();
        assertEquals("w1=true", heard.get(1));
    }

    @Test
    public void anOperationIsAwaitedInACoroutine() throws Exception {
        Operation cancel = WorkManager.getInstance(Host.context()).cancelAllWork();
        // runBlocking drives the suspending wrapper until the operation finishes, then returns its
        // state.
        Object state = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> SuspendingCallCoroutineKt.SuspendingCallCoroutine(cancel, continuation));
        assertTrue(state instanceof Operation.State.SUCCESS);
    }

    @Test
    public void theNetworkTrackerTellsListenersOncePerChange() {
        NetworkStateTracker tracker = new NetworkStateTracker(Host.context(), new WorkManagerTaskExecutor(Runnable::run));
        List<Object> told = new ArrayList<>();
        tracker.listeners.add((androidx.work.impl.constraints.ConstraintListener<Object>) told::add);
        NetworkState up = new NetworkState(true, true, false, true);
        // Setting an equal state twice notifies only once, because NetworkState compares by value.
        tracker.setState(up);
        tracker.setState(new NetworkState(true, true, false, true));
        Host.idle();
        assertEquals(List.of(up), told);

        NetworkCapabilities wifi = new NetworkCapabilities.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED).build();
        ConnectivityManager cm = Host.context().getSystemService(ConnectivityManager.class);
        // Capabilities with NOT_METERED but without VALIDATED must give a state that is neither
        // validated nor metered.
        tracker.networkCallback.onCapabilitiesChanged(cm.getActiveNetwork(), wifi);
        Host.idle();
        NetworkState last = (NetworkState) told.get(told.size() - 1);
        assertFalse(last.isValidated());
        assertFalse(last.isMetered());
        // After the loss, the last notification matches whatever state the tracker now holds.
        tracker.networkCallback.onLost(cm.getActiveNetwork());
        Host.idle();
        assertEquals(tracker.getCurrentState(), told.get(told.size() - 1));
    }

    @Test
    public void smallHelpers() throws Exception {
        AbortableLatch latch = new AbortableLatch();
        // The cancel may run before or after await starts, and await must abort in both orders.
        Thread canceller = new Thread(latch::cancel);
        canceller.start();
        try {
            latch.await();
            fail();
        } catch (LatchAbortException expected) {
            assertTrue(latch.cancelled);
        }
        AbortableLatch released = new AbortableLatch();
        // Counting down first wins: a later cancel does not stop a released latch from returning
        // true.
        released.countDown();
        released.cancel();
        assertTrue(released.await(1, TimeUnit.MILLISECONDS));

        AtomicReference<Integer> priority = new AtomicReference<>();
        OnBackInvokedCallback callback = () -> { };
        BackInvokedCompat.registerBackCallback(new OnBackInvokedDispatcher() {
            public void registerOnBackInvokedCallback(int p, OnBackInvokedCallback c) { priority.set(p); assertSame(callback, c); }
            public void unregisterOnBackInvokedCallback(OnBackInvokedCallback c) { }
        }, callback);
        // 1000000 is OnBackInvokedDispatcher.PRIORITY_OVERLAY, so the callback is registered ahead
        // of default-priority ones.
        assertEquals(Integer.valueOf(1000000), priority.get());

        JobInfo.Builder job = new JobInfo.Builder(1, new ComponentName(Host.context(), MainActivity.class));
        NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        // The helpers only set fields on the builder; build then exposes them through JobInfo's
        // getters.
        JobTextCompat.requireNetwork(job, request);
        JobTextCompat.markImportantWhileForeground(job);
        JobInfo built = job.build();
        assertEquals(request, built.getRequiredNetwork());
        assertTrue(built.isImportantWhileForeground());
    }
}
