package app.support;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// A single-count latch whose waiters throw LatchAbortException once it has been cancelled.
public final class AbortableLatch extends CountDownLatch {
    public boolean cancelled = false;

    public AbortableLatch() {
        super(1);
    }

    public final void cancel() {
        // A latch that has already been released is never marked cancelled afterwards.
        if (getCount() == 0L) return;
        // The flag is set before countDown(), so a waiter returning from await() sees it.
        cancelled = true;
        while (getCount() > 0L) {
            countDown();
        }
    }

    @Override
    public final boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        // Throws if cancelled by the time the wait ends, even when the wait timed out.
        boolean done = super.await(timeout, unit);
        if (cancelled) throw new LatchAbortException();
        return done;
    }

    @Override
    public final void await() throws InterruptedException {
        super.await();
        if (cancelled) throw new LatchAbortException();
    }
}
