package quickadd;

import android.view.View;

import com.tortevik.app.quick.QuickAddActivity;

/** The sheet's taps: 0 save, 1 cancel, 2 the scrim around the sheet (closes like cancel). */
public final class QuickAddClickListener implements View.OnClickListener {
    public final QuickAddActivity activity;
    public final int kind;

    public QuickAddClickListener(QuickAddActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            activity.submitQuickLog();
        } else {
            activity.finish();
        }
    }
}
