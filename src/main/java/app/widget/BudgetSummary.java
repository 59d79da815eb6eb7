/*
 * Immutable value holding what a budget widget shows: total, spent, a percentage, and a top
 * entry's name and percentage. equals compares all five fields and allows topName to be null.
 * hashCode folds the same fields in the same order, multiplying the running value by 31 at each
 * step, so instances that are equal always hash alike.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;
import util.Hashing;

public final class BudgetSummary {
    public final long total;
    public final long spent;
    public final int pct;
    public final String topName;
    public final int topPct;

    public BudgetSummary(final long total, final long spent, final int pct, final String topName, final int topPct) {
        this.total = total;
        this.spent = spent;
        this.pct = pct;
        this.topName = topName;
        this.topPct = topPct;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (!(o instanceof BudgetSummary)) {
                return false;
            }
            final BudgetSummary budgetSummary = (BudgetSummary) o;
            if (this.total != budgetSummary.total) {
                return false;
            }
            if (this.spent != budgetSummary.spent) {
                return false;
            }
            if (this.pct != budgetSummary.pct) {
                return false;
            }
            if (!Intrinsics.areEqual(this.topName, budgetSummary.topName)) {
                return false;
            }
            if (this.topPct != budgetSummary.topPct) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int hashCode = Long.hashCode(this.total) * 31;
        final int hashCode2 = (Long.hashCode(this.spent) + hashCode) * 31;
        // Hashing.combine takes pct, the running value and 31, and its result carries on as the
        // running value for the remaining fields.
        final int combined = Hashing.combine(this.pct, hashCode2, 31);
        final String topName = this.topName;
        int hashCode3 = 0;
        // A null topName contributes 0, which matches equals treating two null names as equal.
        if (topName != null) {
            hashCode3 = topName.hashCode();
        }
        return Integer.hashCode(this.topPct) + (combined + hashCode3) * 31;
    }

    @Override
    public final String toString() {
        // The text is labelled Budget rather than with the class name.
        return "Budget(total=" + this.total + ", spent=" + this.spent + ", pct=" + this.pct + ", topName=" + this.topName + ", topPct=" + this.topPct + ")";
    }
}
