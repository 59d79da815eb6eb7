package app.support;

import android.content.pm.PackageManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class BackInvokedCompat {
    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        // Both flag objects wrap the same raw value; keep them in step.
        return PackageManager.PackageInfoFlags.of(512L);
    }

    public static PackageManager.ResolveInfoFlags resolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(512L);
    }

    public static OnBackInvokedCallback toBackCallback(Object obj) {
        // Throws ClassCastException if obj does not implement OnBackInvokedCallback.
        return (OnBackInvokedCallback) obj;
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        // The callback is registered at this fixed priority.
        dispatcher.registerOnBackInvokedCallback(1000000, callback);
    }
}
