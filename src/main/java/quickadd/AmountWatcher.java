package quickadd;

import android.text.Editable;
import android.text.TextWatcher;

import com.tortevik.app.quick.QuickAddActivity;

/** Refreshes the preview and the save button as the amount is typed. */
public final class AmountWatcher implements TextWatcher {
    public final QuickAddActivity activity;

    public AmountWatcher(QuickAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updatePreview();
    }
}
