package futures;

import java.util.concurrent.Future;

/** The outcome of one run: true when the work asks to be rescheduled. */
public final class FutureHolder {
    public final Future<Boolean> future;

    public FutureHolder(Future<Boolean> future) {
        this.future = future;
    }
}
