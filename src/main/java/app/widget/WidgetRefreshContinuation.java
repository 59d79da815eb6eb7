/*
 * Resumption state for the worker's suspending doWork. On resume it stores the incoming result,
 * sets the sign bit of flags and calls doWork again, passing itself.
 */
package app.widget;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.tortevik.app.widget.WidgetRefreshWorker;

public final class WidgetRefreshContinuation extends ContinuationImpl {
    public Object result;
    public int flags;
    public final WidgetRefreshWorker worker;

    public WidgetRefreshContinuation(final WidgetRefreshWorker worker, final ContinuationImpl continuation) {
        super(continuation);
        this.worker = worker;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.flags |= Integer.MIN_VALUE;
        return this.worker.doWork(this);
    }
}
