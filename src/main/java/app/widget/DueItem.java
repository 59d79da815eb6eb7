/*
 * Immutable value for one due entry in a widget list: title, amount, an income flag, a checked
 * flag, a due label and a day count. equals checks all six fields in declaration order and returns
 * at the first difference. hashCode combines the same fields, so instances that are equal always
 * hash alike.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

public final class DueItem {
    public final String title;
    public final long amount;
    public final boolean income;
    public final boolean checked;
    public final String dueLabel;
    public final int days;

    public DueItem(final String title, final long amount,
                   final boolean income, final boolean checked,
                   final String dueLabel, final int days) {
        this.title = title;
        this.amount = amount;
        this.income = income;
        this.checked = checked;
        this.dueLabel = dueLabel;
        this.days = days;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (!(o instanceof DueItem)) {
                return false;
            }
            final DueItem dueItem = (DueItem) o;
            if (!Intrinsics.areEqual(this.title, dueItem.title)) {
                return false;
            }
            if (this.amount != dueItem.amount) {
                return false;
            }
            if (this.income != dueItem.income) {
                return false;
            }
            if (this.checked != dueItem.checked) {
                return false;
            }
            if (!Intrinsics.areEqual(this.dueLabel, dueItem.dueLabel)) {
                return false;
            }
            if (this.days != dueItem.days) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Unlike equals, which goes through Intrinsics.areEqual, this calls hashCode on title and
        // dueLabel directly, so both must be non-null before an instance is hashed.
        final int hashCode = this.title.hashCode() * 31;
        final int hashCode2 = (Long.hashCode(this.amount) + hashCode) * 31;
        final int hashCode3 = (Boolean.hashCode(this.income) + hashCode2) * 31;
        final int hashCode4 = (Boolean.hashCode(this.checked) + hashCode3) * 31;
        final int hashCode5 = (this.dueLabel.hashCode() + hashCode4) * 31;
        // Each step multiplies the running value by 31 and adds the next field's hash; days is
        // added last, with no multiply after it.
        return Integer.hashCode(this.days) + hashCode5;
    }

    @Override
    public final String toString() {
        // The checked flag is printed under the label check.
        return "Due(title=" + this.title + ", amount=" + this.amount + ", income=" + this.income + ", check=" + this.checked + ", dueLabel=" + this.dueLabel + ", days=" + this.days + ")";
    }
}
