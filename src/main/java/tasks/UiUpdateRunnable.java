package tasks;

import androidx.work.impl.constraints.ConstraintListener;

import app.constraints.ConstraintController;
import app.support.AdIdHolder;

import ir.myket.billingclient.util.DialogActivity;

import java.util.List;

/**
 * Main-thread hand-offs: kind 1 gives the ad-id sheet's caller the fetched id, kind 9 tells each
 * listener of a constraint controller its current state.
 */
public final class UiUpdateRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object value;

    public UiUpdateRunnable(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void run() {
        if (kind == 1) {
            DialogActivity.deliverAdId(((AdIdHolder) value).adId);
            return;
        }
        ConstraintController controller = (ConstraintController) value;
        for (ConstraintListener listener : (List<ConstraintListener>) target) {
            listener.onConstraintChanged(controller.currentState);
        }
    }
}
