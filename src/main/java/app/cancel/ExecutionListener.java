package app.cancel;

import common.GenerationalId;

/** Told when a work that the processor ran has ended, and whether it asks to run again. */
public interface ExecutionListener {
    void onExecuted(GenerationalId id, boolean needsReschedule);
}
