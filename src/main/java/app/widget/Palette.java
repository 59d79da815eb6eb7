/*
 * An immutable set of colour values and resource ids for a widget theme, with value equality over
 * its eleven fields. Three more values, two resource ids and an ink colour, are constants.
 * toString shows them and hashCode folds them in, but no field stores them.
 */
package app.widget;

import util.Hashing;

public final class Palette {
    public final int backgroundRes;
    public final int chipRes;
    public final boolean dark;
    public final int ink;
    public final int pillCalmInk;
    public final int pillCalmRes;
    public final int positive;
    public final int ringFill;
    public final int ringOver;
    public final int ringTrack;
    public final int ringWarn;

    public Palette(boolean dark, int backgroundRes, int ink, int positive, int pillCalmRes, int pillCalmInk, int chipRes, int ringTrack, int ringFill, int ringWarn, int ringOver) {
        this.dark = dark;
        this.backgroundRes = backgroundRes;
        this.ink = ink;
        this.positive = positive;
        this.pillCalmRes = pillCalmRes;
        this.pillCalmInk = pillCalmInk;
        this.chipRes = chipRes;
        this.ringTrack = ringTrack;
        this.ringFill = ringFill;
        this.ringWarn = ringWarn;
        this.ringOver = ringOver;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Palette)) {
            return false;
        }
        Palette palette = (Palette) obj;
        // Compares every stored field. The constants need no comparison because they are the same
        // for every instance, so palettes equal here also hash alike.
        return this.dark == palette.dark && this.backgroundRes == palette.backgroundRes && this.ink == palette.ink && this.positive == palette.positive && this.pillCalmRes == palette.pillCalmRes && this.pillCalmInk == palette.pillCalmInk && this.chipRes == palette.chipRes && this.ringTrack == palette.ringTrack && this.ringFill == palette.ringFill && this.ringWarn == palette.ringWarn && this.ringOver == palette.ringOver;
    }

    // The soon/late pill resources and the alert ink are fixed values shared by every palette.
    @Override
    public final int hashCode() {
        // Nests Hashing.combine calls with the innermost taking dark's hash times 31, then
        // backgroundRes through pillCalmInk, the three constants, and chipRes through ringWarn,
        // each call also passing 31. ringOver's own hash is added outside the chain.
        return Integer.hashCode(this.ringOver) + Hashing.combine(this.ringWarn, Hashing.combine(this.ringFill, Hashing.combine(this.ringTrack, Hashing.combine(this.chipRes, Hashing.combine(-13952492, Hashing.combine(2131165453, Hashing.combine(2131165454, Hashing.combine(this.pillCalmInk, Hashing.combine(this.pillCalmRes, Hashing.combine(this.positive, Hashing.combine(this.ink, Hashing.combine(this.backgroundRes, Boolean.hashCode(this.dark) * 31, 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        // Prints the three constants under pill and alert names between pillCalmInk and chipRes,
        // so the text shows more values than the class holds in fields.
        return "Palette(dark=" + this.dark + ", backgroundRes=" + this.backgroundRes + ", ink=" + this.ink + ", positive=" + this.positive + ", pillCalmRes=" + this.pillCalmRes + ", pillCalmInk=" + this.pillCalmInk + ", pillSoonRes=2131165454, pillLateRes=2131165453, pillAlertInk=-13952492, chipRes=" + this.chipRes + ", ringTrack=" + this.ringTrack + ", ringFill=" + this.ringFill + ", ringWarn=" + this.ringWarn + ", ringOver=" + this.ringOver + ')';
    }
}
