package ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.chip.ChipGroup;

/** The views of the quick-add sheet, looked up once. */
public final class QuickAddBinding {
    public final FrameLayout root;
    public final TextView accountLabel;
    public final EditText amountInput;
    public final Button cancelButton;
    public final ChipGroup categoryChips;
    public final TextView previewLabel;
    public final Button saveButton;
    public final View scrim;

    public QuickAddBinding(FrameLayout root, TextView accountLabel, EditText amountInput, Button cancelButton,
                           ChipGroup categoryChips, TextView previewLabel, Button saveButton, View scrim) {
        this.root = root;
        this.accountLabel = accountLabel;
        this.amountInput = amountInput;
        this.cancelButton = cancelButton;
        this.categoryChips = categoryChips;
        this.previewLabel = previewLabel;
        this.saveButton = saveButton;
        this.scrim = scrim;
    }
}
