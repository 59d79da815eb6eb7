package app.cancel;

import androidx.work.Logger;
import androidx.work.impl.utils.futures.SettableFuture;

import app.support.DispatchRunnable;

import exec.ExecutionRequest;

import futures.FutureHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Runs works on an executor, one at a time per spec id. When a work ends (DispatchRunnable kind
 * 7) it is dropped and the listeners are told whether it asks to be rescheduled.
 */
public final class WorkerProcessor {
    public static final String TAG = Logger.tagWithPrefix("Processor");

    public final Object lock = new Object();
    public final ArrayList<ExecutionListener> listeners = new ArrayList<>();
    public final Executor executor;
    private final Map<String, WorkSpec> running = new HashMap<>();

    public WorkerProcessor(Executor executor) {
        this.executor = executor;
    }

    public WorkSpec getWorker(String workSpecId) {
        return running.get(workSpecId);
    }

    public void removeWorker(String workSpecId) {
        running.remove(workSpecId);
    }

    /** Starts the work unless one with the same spec id is already running; true when started. */
    public boolean startWork(StartToken token, ExecutionRequest request) {
        SettableFuture<Boolean> outcome = SettableFuture.create();
        WorkSpec worker = new WorkSpec(token.spec, outcome);
        synchronized (lock) {
            if (running.containsKey(token.spec.id)) {
                Logger.get().debug(TAG, "Work " + token.spec.id + " is already running");
                return false;
            }
            running.put(token.spec.id, worker);
        }
        outcome.addListener(new DispatchRunnable(this, new FutureHolder(outcome), worker, 7), executor);
        executor.execute(() -> {
            try {
                outcome.set(request.work.call());
            } catch (Throwable t) {
                outcome.setException(t);
            }
        });
        return true;
    }
}
