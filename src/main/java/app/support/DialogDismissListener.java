package app.support;

import android.content.DialogInterface;

import ir.myket.billingclient.util.DialogActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final DialogActivity activity;

    public DialogDismissListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface unused) {
        // However the dialog is dismissed, the host activity ends as well.
        this.activity.finish();
    }
}
