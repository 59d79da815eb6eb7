package app.support;

import adid.AdvertisingIdProvider;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.work.Logger;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.futures.SettableFuture;

import billing.BillingClientHolder;
import billing.PurchaseListener;


import com.tortevik.app.MainActivity;

import common.ExecutorHolder;
import common.GenerationalId;
import common.Helpers;

import errors.AdIdException;

import exec.ExecutionRequest;

import fontconfig.FontProviderResult;

import fonts.FontRequestHolder;

import futures.FutureHolder;

import kotlin.jvm.internal.Intrinsics;

import ir.myket.billingclient.util.DialogActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import core.ResultUtil;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import util.DbUtil;

import tasks.UiUpdateRunnable;

import app.cancel.ExecutionListener;
import app.cancel.StartToken;
import app.cancel.WorkSpec;
import app.cancel.WorkerProcessor;

// Runs one of several tasks, selected by kind, on its target, argument and extra.
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final Object extra;

    public DispatchRunnable(Object target, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    /**
     * Always kind 6; an extra that is not a Lambda fails here with ClassCastException.
     */
    public DispatchRunnable(AtomicBoolean target, SettableFuture argument, Function0 extra) {
        kind = 6;
        this.target = target;
        this.argument = argument;
        this.extra = (Lambda) extra;
    }

    @Override
    public final void run() {
        // Each kind casts target, argument and extra to its own types; a mismatch with the caller
        // throws ClassCastException.
        switch (kind) {
            case 0: {
                AdIdHolder holder = (AdIdHolder) argument;
                DialogActivity activity = (DialogActivity) target;
                activity.getClass();
                try {
                    // Only IOException and AdIdException become an empty id; any other failure
                    // propagates out of run().
                    String id = AdvertisingIdProvider.getInfo(activity.getApplicationContext()).id;
                    holder.adId = id;
                } catch (IOException e) {
                    holder.adId = "";
                } catch (AdIdException e) {
                    holder.adId = "";
                }
                // Posting through the given Handler makes the UI update run on that handler's
                // thread.
                UiUpdateRunnable uiUpdateRunnable = new UiUpdateRunnable(activity, 1, holder);
                ((Handler) extra).post(uiUpdateRunnable);
                return;
            }
            case 1: {
                ArrayList<String> idsForWorkSpecWithTag;
                WorkDatabase workDatabase = (WorkDatabase) target;
                // Selects ids that have the given name and whose state is outside the listed
                // values.
                RoomSQLiteQuery sqlStatement = RoomSQLiteQuery.acquire("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)", 1);
                // Binds the name to the single placeholder.
                sqlStatement.bindString(1, (String) argument);
                workDatabase.assertNotSuspendingTransaction();
                Cursor cursor = DBUtil.query(workDatabase, sqlStatement, false);
                try {
                    // Ids are copied out first, so cancelling starts only after the cursor and
                    // statement are released.
                    idsForWorkSpecWithTag = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        idsForWorkSpecWithTag.add(cursor.getString(0));
                    }
                } finally {
                    // Both are released even if reading the rows throws.
                    cursor.close();
                    sqlStatement.release();
                }
                // Each id is cancelled on its own; an empty result cancels nothing.
                for (String str : idsForWorkSpecWithTag) {
                    ((WorkManagerImpl) extra).cancelWorkById(UUID.fromString(str));
                }
                return;
            }
            case 2: {
                FontRequestHolder holder = (FontRequestHolder) target;
                EmojiCompat.MetadataRepoLoaderCallback callback = (EmojiCompat.MetadataRepoLoaderCallback) argument;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) extra;
                holder.getClass();
                try {
                    FontProviderResult fontConfig = Helpers.createFontConfig(holder.context);
                    // A missing provider is reported like any other failure, through the catch
                    // below.
                    if (fontConfig == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    } else {
                        fontConfig.setLoadingExecutor(threadPoolExecutor);
                        // The executor is shut down once the metadata has loaded or failed.
                        fontConfig.loader.load(new EmojiCompat.MetadataRepoLoaderCallback() {
                            @Override
                            public void onLoaded(MetadataRepo metadataRepo) {
                                try {
                                    callback.onLoaded(metadataRepo);
                                } finally {
                                    threadPoolExecutor.shutdown();
                                }
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                try {
                                    callback.onFailed(throwable);
                                } finally {
                                    threadPoolExecutor.shutdown();
                                }
                            }
                        });
                    }
                } catch (Throwable t) {
                    // On failure the callback is told and the executor is shut down; on success
                    // the executor stays running and is handed on with the callback.
                    callback.onFailed(t);
                    threadPoolExecutor.shutdown();
                }
                return;
            }
            case 3: {
                final MainActivity activity2 = (MainActivity) target;
                final Intent intent = (Intent) argument;
                final Intent intent2 = (Intent) extra;
                Object outcome;
                try {
                    // Any Throwable from the first intent triggers the fallback.
                    activity2.startActivity(intent);
                    outcome = Unit.INSTANCE;
                } catch (Throwable t) {
                    outcome = ResultKt.createFailure(t);
                }
                // Falls back to the second intent when the first one cannot be started.
                if (ResultUtil.exceptionOrNull(outcome) != null) {
                    try {
                        activity2.startActivity(intent2);
                    } catch (Throwable t) {
                        // A failing fallback is wrapped and dropped; nothing propagates from
                        // run().
                        ResultKt.createFailure(t);
                    }
                }
                return;
            }
            case 4: {
                BillingClientHolder holder2 = (BillingClientHolder) target;
                MainActivity activity3 = (MainActivity) argument;
                String str2 = (String) extra;
                Intrinsics.checkNotNull(activity3, "activity");
                Intrinsics.checkNotNull(str2, "productId");
                // If the client is not ready, nothing is launched and nothing is reported.
                if (holder2.connected) {
                    Object launched;
                    try {
                        holder2.session.launchPurchaseFlow(activity3, str2, new PurchaseListener(holder2));
                        launched = true;
                    } catch (Throwable t) {
                        launched = ResultKt.createFailure(t);
                    }
                    Throwable error = ResultUtil.exceptionOrNull(launched);
                    // A launch failure is only logged under this tag; run() does not throw.
                    if (error != null) {
                        Log.w("MyketBilling", "launchPurchaseFlow threw", error);
                        launched = false;
                    }
                    ((Boolean) launched).booleanValue();
                    return;
                }
                return;
            }
            case 5: {
                SettableFuture callback2 = (SettableFuture) argument;
                Function0 computation = (Function0) extra;
                // If the flag is already set, the computation is skipped and the callback is never
                // completed.
                if (!((AtomicBoolean) target).get()) {
                    try {
                        callback2.set(computation.invoke());
                    } catch (Throwable t) {
                        // A throwing computation completes the callback with that error rather
                        // than propagating it.
                        callback2.setException(t);
                    }
                }
                return;
            }
            case 6: {
                SettableFuture callback3 = (SettableFuture) argument;
                Lambda valueResultHolder = (Lambda) extra;
                // Same rule as kind 5: a set flag skips the computation and leaves the callback
                // incomplete.
                if (!((AtomicBoolean) target).get()) {
                    try {
                        callback3.set(((Function0) valueResultHolder).invoke());
                    } catch (Throwable t) {
                        callback3.setException(t);
                    }
                }
                return;
            }
            case 7: {
                boolean booleanValue;
                WorkerProcessor workerProcessor = (WorkerProcessor) target;
                FutureHolder holder3 = (FutureHolder) argument;
                WorkSpec workSpec = (WorkSpec) extra;
                workerProcessor.getClass();
                try {
                    // Blocks until the future completes.
                    booleanValue = (Boolean) holder3.future.get();
                } catch (InterruptedException | ExecutionException e) {
                    // Interruption or failure of the future is treated as reschedule = true.
                    booleanValue = true;
                }
                synchronized (workerProcessor.lock) {
                    GenerationalId id2 = DbUtil.generationalIdOf(workSpec.spec);
                    String str3 = id2.workSpecId;
                    // Removes the entry only if it still maps to this worker, so a newer worker
                    // registered under the same id stays.
                    if (workerProcessor.getWorker(str3) == workSpec) {
                        workerProcessor.removeWorker(str3);
                    }
                    Logger.get().debug(WorkerProcessor.TAG, WorkerProcessor.class.getSimpleName() + " " + str3 + " executed; reschedule = " + booleanValue);
                    // Listeners are notified while the processor lock is held.
                    for (ExecutionListener listener : (ArrayList<ExecutionListener>) workerProcessor.listeners) {
                        listener.onExecuted(id2, booleanValue);
                    }
                }
                return;
            }
            // Any kind outside 0–7 starts work through the holder's processor.
            default: {
                ((ExecutorHolder) target).processor.startWork((StartToken) argument, (ExecutionRequest) extra);
                return;
            }
        }
    }
}
