package app.support;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.tortevik.app.R;

import ir.myket.billingclient.util.DialogActivity;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public final DialogActivity activity;

    public BottomSheetShowListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Context context = this.activity;
        context.getClass();
        // The sheet view may be missing; then margins and state stay unchanged.
        View findViewById = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
        if (findViewById != null) {
            // The same offset is used for the left and right margins; top and bottom are zero.
            int dimensionPixelOffset = context.getResources().getDimensionPixelOffset(2131099730);
            // The cast requires coordinator layout params; the params are changed in place and
            // then set again so the change is applied.
            ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) findViewById.getLayoutParams();
            layoutParams.setMargins(dimensionPixelOffset, 0, dimensionPixelOffset, 0);
            findViewById.setLayoutParams(layoutParams);
            // Runs after the margins are applied, on the same sheet view.
            BottomSheetBehavior.from(findViewById).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
