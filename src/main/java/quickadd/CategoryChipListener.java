package quickadd;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.chip.Chip;
import com.tortevik.app.quick.QuickAddActivity;

/** Selects one category: checking a chip unchecks the others, unchecking it clears the choice. */
public final class CategoryChipListener implements View.OnClickListener {
    public final QuickAddActivity activity;
    public final Chip chip;
    public final String category;

    public CategoryChipListener(QuickAddActivity activity, Chip chip, String category) {
        this.activity = activity;
        this.chip = chip;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        activity.selectedCategory = chip.isChecked() ? category : null;
        ViewGroup group = (ViewGroup) chip.getParent();
        for (int i = 0; i < group.getChildCount(); i++) {
            View other = group.getChildAt(i);
            if (other != chip && other instanceof Chip) {
                ((Chip) other).setChecked(false);
            }
        }
    }
}
