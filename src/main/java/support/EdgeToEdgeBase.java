package support;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Draws the screen behind transparent system bars. Style 2 gives the bars dark icons in the day
 * and light icons at night.
 */
public class EdgeToEdgeBase {
    public final int style;
    public final Activity activity;

    public EdgeToEdgeBase(int style, Activity activity) {
        this.style = style;
        this.activity = activity;
    }

    public void apply() {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(style == 2 && !night);
        controller.setAppearanceLightNavigationBars(style == 2 && !night);
    }
}
