package exec;

import java.util.concurrent.Callable;

/** What a started work runs; its answer says whether the work needs rescheduling. */
public final class ExecutionRequest {
    public final Callable<Boolean> work;

    public ExecutionRequest(Callable<Boolean> work) {
        this.work = work;
    }
}
