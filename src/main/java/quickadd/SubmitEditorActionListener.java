package quickadd;

import android.view.KeyEvent;
import android.widget.TextView;

import com.tortevik.app.quick.QuickAddActivity;

/** The keyboard's action key submits the amount, as the save button does. */
public final class SubmitEditorActionListener implements TextView.OnEditorActionListener {
    public final QuickAddActivity activity;

    public SubmitEditorActionListener(QuickAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        activity.submitQuickLog();
        return true;
    }
}
