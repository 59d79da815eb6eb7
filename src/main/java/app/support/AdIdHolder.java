package app.support;

/** Carries the advertising id from the lookup thread back to the main thread; "" when unknown. */
public final class AdIdHolder {
    public volatile String adId;
}
