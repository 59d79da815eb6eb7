package edge;

import android.app.Activity;
import android.view.WindowManager;

import support.EdgeToEdgeBase;

/** From API 31 the bars also lose their contrast scrim, and content may reach into the cutout. */
public final class EdgeToEdgeApi31 extends EdgeToEdgeBase {
    public EdgeToEdgeApi31(Activity activity) {
        super(2, activity);
    }

    @Override
    public void apply() {
        super.apply();
        activity.getWindow().setStatusBarContrastEnforced(false);
        activity.getWindow().setNavigationBarContrastEnforced(false);
        activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
    }
}
