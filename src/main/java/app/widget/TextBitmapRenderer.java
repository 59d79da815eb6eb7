/*
 * Renders one line of styled text into a bitmap sized to fit the text, and keeps results in a
 * shared LRU cache for the whole process. A call builds a key from the text, every style field,
 * the font scale and the panel font preference. It returns a cached bitmap if one exists and is
 * not recycled. Otherwise it measures, lays out and draws the text, then stores the new bitmap
 * under that key. The returned bitmap is the same object the cache holds.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Result;
import kotlin.ResultKt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

public abstract class TextBitmapRenderer {
    /**
     * Access order makes reads refresh entries, so the 64-entry limit evicts the least recently
     * requested text. Callers lock on this object around each get and put.
     */
    public static final BitmapLruCache cache = new BitmapLruCache(32, 0.75f, true);

    public static Bitmap renderText(Context context, String text, WidgetTextStyle widgetTextStyle) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(text, "text");
        float sizeSp = widgetTextStyle.sizeSp;
        boolean bold = widgetTextStyle.bold;
        int color = widgetTextStyle.color;
        float alpha = widgetTextStyle.alpha;
        Float maxWidthDp = widgetTextStyle.maxWidthDp;
        Layout.Alignment alignment = widgetTextStyle.align;
        float fontScale = context.getResources().getConfiguration().fontScale;
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("tortevik_widget", 0);
        String panelFont = sharedPreferences.getString("panel_font", "");
        if (panelFont == null) {
            panelFont = "";
        }
        // Everything that changes the rendered pixels goes into the cache key.
        String cacheKey = text + '|' + sizeSp + '|' + bold + '|' + color + '|' + alpha + '|' + maxWidthDp + '|' + alignment + '|' + fontScale + '|' + panelFont;
        Bitmap cached;
        synchronized (cache) {
            cached = cache.get(cacheKey);
        }
        // A recycled bitmap can no longer be drawn, so it falls through and is rendered again. The
        // put below then replaces the stale entry.
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        TextPaint textPaint = new TextPaint(1);
        // Unit 2 is sp, so the size follows both screen density and the user's font scale, which
        // is why fontScale is part of the key.
        textPaint.setTextSize(TypedValue.applyDimension(2, widgetTextStyle.sizeSp, displayMetrics));
        // Holds the loaded typeface (or null), or a failure wrapper if loading threw.
        Object typeface;
        try {
            String selectedFont = context.getApplicationContext().getSharedPreferences("tortevik_widget", 0).getString("panel_font", "");
            if (selectedFont == null) {
                selectedFont = "";
            }
            boolean useIranSans = selectedFont.equals("iransans");
            boolean isBold = widgetTextStyle.bold;
            // Font resource: bold or regular face of the selected family.
            int fontRes = useIranSans ? isBold ? 2131230720 : 2131230721 : isBold ? 2131230723 : 2131230724;
            // In a restricted context no font is loaded, and the paint keeps the default typeface.
            // If loading throws, the failure is caught and also ends as a null typeface below.
            typeface = context.isRestricted() ? null : ResourcesCompat.getFont(context, fontRes);
        } catch (Throwable throwable) {
            typeface = ResultKt.createFailure(throwable);
        }
        textPaint.setTypeface((Typeface) (typeface instanceof Result.Failure ? null : typeface));
        textPaint.setColor(widgetTextStyle.color);
        float styleAlpha = widgetTextStyle.alpha;
        float clampedAlpha = 0.0f;
        // Clamps alpha to 0..1 before scaling it to 0..255: 1.4 becomes 255 and -0.2 becomes 0.
        // NaN fails this test, so it also becomes 0.
        if (styleAlpha >= 0.0f) {
            clampedAlpha = styleAlpha > 1.0f ? 1.0f : styleAlpha;
        }
        textPaint.setAlpha((int) (clampedAlpha * 255));
        textPaint.setSubpixelText(true);
        Float maxWidth = widgetTextStyle.maxWidthDp;
        // Converts the optional width cap from dp (unit 1) to whole pixels, truncating: 30 dp at
        // density 1.5 gives 45.
        Integer maxWidthPx = maxWidth == null ? null : Integer.valueOf((int) TypedValue.applyDimension(1, maxWidth.floatValue(), displayMetrics));
        // Adds two pixels of slack past the rounded-up measured width. Text measuring 57.3 px
        // gives 60, and a 45 px cap would cut that to 45.
        int textWidth = ((int) Math.ceil(textPaint.measureText(text))) + 2;
        if (maxWidthPx != null) {
            textWidth = Math.min(textWidth, maxWidthPx.intValue());
        }
        // Keeps the width at least 1 when the cap converts to 0 px.
        int width = Math.max(1, textWidth);
        // Limits the layout to one line with an end ellipsis, so text wider than the capped width
        // is shortened instead of wrapped.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width).setAlignment(widgetTextStyle.align).setIncludePad(false).setMaxLines(1).setEllipsize(TextUtils.TruncateAt.END).build();
        Intrinsics.checkNotNullExpressionValue(layout, "build(...)");
        int height = Math.max(1, layout.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
        // Marks the bitmap with the display's density, the same metrics used to size the text.
        bitmap.setDensity(displayMetrics.densityDpi);
        layout.draw(new Canvas(bitmap));
        // The lock covers only the lookup and this put. Concurrent calls for one key may each
        // render a bitmap, and the later put replaces the earlier one.
        synchronized (cache) {
            cache.put(cacheKey, bitmap);
        }
        return bitmap;
    }
}
