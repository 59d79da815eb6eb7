package common;

import app.cancel.WorkerProcessor;

/** The processor that a start request (DispatchRunnable's default kind) goes to. */
public final class ExecutorHolder {
    public final WorkerProcessor processor;

    public ExecutorHolder(WorkerProcessor processor) {
        this.processor = processor;
    }
}
