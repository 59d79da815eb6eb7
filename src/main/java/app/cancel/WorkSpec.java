package app.cancel;

/** One work the processor is running: its spec and the future of its outcome. */
public final class WorkSpec {
    public final androidx.work.impl.model.WorkSpec spec;
    public final com.google.common.util.concurrent.ListenableFuture<Boolean> future;

    public WorkSpec(androidx.work.impl.model.WorkSpec spec, com.google.common.util.concurrent.ListenableFuture<Boolean> future) {
        this.spec = spec;
        this.future = future;
    }
}
