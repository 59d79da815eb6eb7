package app.support;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.myket.billingclient.util.DialogActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdIdFetchClickListener implements View.OnClickListener {
    public final DialogActivity activity;
    public final BottomSheetDialog dialog;

    public AdIdFetchClickListener(DialogActivity activity, BottomSheetDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        // Fails here with NullPointerException if no activity was given.
        activity.getClass();
        // The id lookup runs on its own background thread, and its result comes back through a
        // main-looper Handler (kind 0).
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new DispatchRunnable(activity, new AdIdHolder(), new Handler(Looper.getMainLooper()) , 0));
        // The thread ends once the lookup has run.
        executor.shutdown();
        this.dialog.dismiss();
        // Finishes at once, without waiting for the lookup, which keeps its own reference to the
        // activity.
        activity.finish();
    }
}
