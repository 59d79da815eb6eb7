package com.tortevik.app.widget;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.widget.WidgetFetcher;
import app.widget.WidgetRefreshContinuation;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

/**
 * Fetches the widget data off the main thread and re-renders the widgets. The fetch suspends the
 * work; WidgetRefreshContinuation re-enters doWork with its outcome (flags 1, sign bit set).
 */
public final class WidgetRefreshWorker extends CoroutineWorker {
    public WidgetRefreshWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Object doWork(Continuation<? super ListenableWorker.Result> completion) {
        WidgetRefreshContinuation continuation;
        if (completion instanceof WidgetRefreshContinuation && (((WidgetRefreshContinuation) completion).flags & Integer.MIN_VALUE) != 0) {
            continuation = (WidgetRefreshContinuation) completion;
            continuation.flags -= Integer.MIN_VALUE;
        } else {
            continuation = new WidgetRefreshContinuation(this, (ContinuationImpl) completion);
        }
        if (continuation.flags == 1) {
            ResultKt.throwOnFailure(continuation.result);
            return continuation.result;
        }
        continuation.flags = 1;
        Function2<CoroutineScope, Continuation<? super ListenableWorker.Result>, Object> fetch =
                (scope, unused) -> new WidgetFetcher(scope, this).fetch();
        return BuildersKt.withContext(Dispatchers.getIO(), fetch, continuation);
    }
}
