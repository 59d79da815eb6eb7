package app.support;

/**
 * Extends InterruptedException, so code that already handles interruption around await also
 * catches an abort.
 */
public final class LatchAbortException extends InterruptedException {
}
