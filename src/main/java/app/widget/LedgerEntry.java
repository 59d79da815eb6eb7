/*
 * Immutable value for one ledger line: a title, an optional emoji, an amount and an income flag.
 * Equality compares field by field, and the hash covers the same four fields, so instances that
 * are equal always hash alike.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

public final class LedgerEntry {
    public final String title;
    public final String emoji;
    public final long amount;
    public final boolean income;

    public LedgerEntry(final String title, final String emoji,
                         final long amount, final boolean income) {
        this.title = title;
        this.emoji = emoji;
        this.amount = amount;
        this.income = income;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (!(o instanceof LedgerEntry)) {
                return false;
            }
            final LedgerEntry entry = (LedgerEntry) o;
            if (!Intrinsics.areEqual(this.title, entry.title)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.emoji, entry.emoji)) {
                return false;
            }
            if (this.amount != entry.amount) {
                return false;
            }
            if (this.income != entry.income) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // title must be non-null here, while emoji may be null and then contributes 0.
        final int hashCode = this.title.hashCode();
        final String emoji = this.emoji;
        int hashCode2 = 0;
        if (emoji != null) {
            hashCode2 = emoji.hashCode();
        }
        // Expands to ((h(title)*31 + h(emoji))*31 + h(amount))*31 + h(income), where
        // Boolean.hashCode adds 1231 for true and 1237 for false.
        return Boolean.hashCode(this.income) + (Long.hashCode(this.amount) + (hashCode * 31 + hashCode2) * 31) * 31;
    }

    @Override
    public final String toString() {
        return "Entry(title=" + this.title + ", emoji=" + this.emoji + ", amount=" + this.amount + ", income=" + this.income + ")";
    }
}
