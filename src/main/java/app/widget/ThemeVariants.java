/*
 * Pairs a dark and a light Palette. Equality delegates to Palette's own equals for each side. The
 * hash weights the dark side by 31 and adds the light side, so variants that are equal always hash
 * alike.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

/**
 * One theme: a dark palette and a light palette.
 */
public final class ThemeVariants {
    public final Palette dark;
    public final Palette light;

    public ThemeVariants(final Palette dark, final Palette light) {
        this.dark = dark;
        this.light = light;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (!(o instanceof ThemeVariants)) {
                return false;
            }
            final ThemeVariants themeVariants = (ThemeVariants) o;
            if (!Intrinsics.areEqual(this.dark, themeVariants.dark)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.light, themeVariants.light)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Both palettes must be non-null here, although equals tolerates nulls through
        // Intrinsics.areEqual.
        return this.light.hashCode() + this.dark.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "Variants(dark=" + this.dark + ", light=" + this.light + ")";
    }
}
