package util;

/** One step of the 31-based field hash used by the widget value classes. */
public abstract class Hashing {
    public static int combine(int value, int accumulated, int multiplier) {
        return (Integer.hashCode(value) + accumulated) * multiplier;
    }
}
