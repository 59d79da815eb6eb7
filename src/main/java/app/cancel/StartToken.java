package app.cancel;

/** Asks the processor to start the work that spec describes. */
public final class StartToken {
    public final androidx.work.impl.model.WorkSpec spec;

    public StartToken(androidx.work.impl.model.WorkSpec spec) {
        this.spec = spec;
    }
}
