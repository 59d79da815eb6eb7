/*
 * Base for trackers that hold one current state value and push each change to their listeners.
 * Subclasses supply getCurrentState, startTracking and stopTracking. setState compares the new
 * value under a shared lock and, when it differs, snapshots the listener set and posts a
 * UiUpdateRunnable to the task executor's main-thread executor.
 */
package app.constraints;

import tasks.UiUpdateRunnable;
import kotlin.collections.CollectionsKt;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;

public abstract class ConstraintController {
    /**
     * Starts null, so the first setState call always stores its argument and notifies, even when
     * that argument is null.
     */
    public Object currentState;
    public final Object lock;
    /**
     * Insertion-ordered, so the snapshot taken in setState keeps listeners in the order they were
     * added.
     */
    public final LinkedHashSet listeners;
    public final Context appContext;
    public final TaskExecutor taskExecutor;

    public ConstraintController(final Context context, final TaskExecutor taskExecutor) {
        Intrinsics.checkNotNullParameter(taskExecutor, "taskExecutor");
        this.taskExecutor = taskExecutor;
        // Keeps the application context so that a shorter-lived context passed by the caller is
        // not retained.
        final Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        this.appContext = applicationContext;
        this.lock = new Object();
        this.listeners = new LinkedHashSet<>();
    }

    // Stores a changed state and notifies a copy of the listeners on the serial executor.
    public final void setState(final Object o) {
        synchronized (this.lock) {
            final Object current = this.currentState;
            // Sameness is decided by equals, so an equal but distinct value is ignored; while
            // currentState is null every call counts as a change.
            if (current == null || !current.equals(o)) {
                this.currentState = o;
                // The copy lets the posted task iterate without the lock, unaffected by listeners
                // added or removed afterwards.
                final List list = CollectionsKt.toList(this.listeners);
                this.taskExecutor.getMainThreadExecutor().execute(new UiUpdateRunnable(list, 9, this));
                return;
            }
        }
    }

    public abstract Object getCurrentState();

    public abstract void startTracking();

    public abstract void stopTracking();
}
