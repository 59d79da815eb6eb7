/*
 * Immutable style for one piece of widget text: size in sp, bold flag, colour, alpha, an optional
 * maximum width in dp, and alignment. The constructor replaces selected arguments with defaults
 * according to a bit mask before storing them. equals and hashCode cover all six fields.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;
import util.Hashing;

import android.text.Layout;

/**
 * Style of one drawn widget text.
 */
public final class WidgetTextStyle {
    public final float sizeSp;
    public final boolean bold;
    public final Layout.Alignment align;
    public final float alpha;
    public final Float maxWidthDp;

    public final int color;

    // Set bits in defaults select default values: 2 bold, 8 alpha, 0x10 maxWidthDp, 0x20 align.
    public WidgetTextStyle(float sizeSp, boolean bold, int color, float alpha, Float maxWidthDp,
                           Layout.Alignment align, int defaults) {
        // For example, defaults 0x28 (0x20 | 0x08) keeps the passed bold and maxWidthDp but forces
        // alpha to 1.0 and align to ALIGN_NORMAL. Bits such as 1 or 4 change nothing here.
        if ((defaults & 2) != 0) {
            bold = false;
        }
        if ((defaults & 8) != 0) {
            alpha = 1.0F;
        }
        if ((defaults & 0x10) != 0) {
            maxWidthDp = null;
        }
        if ((defaults & 0x20) != 0) {
            align = Layout.Alignment.ALIGN_NORMAL;
        }
        // The check runs after the mask, so a null align is accepted whenever bit 0x20 is set.
        Intrinsics.checkNotNullParameter(align, "align");
        this.sizeSp = sizeSp;
        this.bold = bold;
        this.color = color;
        this.alpha = alpha;
        this.maxWidthDp = maxWidthDp;
        this.align = align;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (!(o instanceof WidgetTextStyle)) {
                return false;
            }
            final WidgetTextStyle sgStyle = (WidgetTextStyle) o;
            // Float.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0,
            // which keeps equals consistent with Float.hashCode.
            if (Float.compare(this.sizeSp, sgStyle.sizeSp) != 0) {
                return false;
            }
            if (this.bold != sgStyle.bold) {
                return false;
            }
            if (this.color != sgStyle.color) {
                return false;
            }
            if (Float.compare(this.alpha, sgStyle.alpha) != 0) {
                return false;
            }
            // maxWidthDp is a boxed Float compared with equals, and two nulls count as equal.
            if (!Intrinsics.areEqual(this.maxWidthDp, sgStyle.maxWidthDp)) {
                return false;
            }
            if (this.align != sgStyle.align) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int hashCode = Float.hashCode(this.sizeSp) * 31;
        final int hashCode1 = (Boolean.hashCode(this.bold) + hashCode) * 31;
        final int combine = Hashing.combine(this.color, hashCode1, 31);
        final int hashCode2 = (Float.hashCode(this.alpha) + combine) * 31;
        final Float maxWidthDp = this.maxWidthDp;
        int hashCode3 = 0;
        if (maxWidthDp != null) {
            hashCode3 = maxWidthDp.hashCode();
        }
        // A null maxWidthDp contributes 0. align is never null at this point because the
        // constructor checks it.
        return this.align.hashCode() + (hashCode2 + hashCode3) * 31;
    }

    @Override
    public final String toString() {
        return "Style(sizeSp=" + this.sizeSp + ", bold=" + this.bold + ", color=" + this.color + ", alpha=" + this.alpha + ", maxWidthDp=" + this.maxWidthDp + ", align=" + this.align + ")";
    }
}
