package core;

import kotlin.Result;

/** Reads the throwable out of a value that may be a failed kotlin.Result. */
public abstract class ResultUtil {
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
