/*
 * Builds a NetworkState snapshot from a ConnectivityManager's active network, and holds the log
 * tag that the network callback also writes to.
 */
package app.constraints;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.work.Logger;
import androidx.work.impl.constraints.NetworkState;
import kotlin.jvm.internal.Intrinsics;

public abstract class NetworkStateHelper {
    public static final String TAG;

    static {
        final String tagWithPrefix = Logger.tagWithPrefix("NetworkStateTracker");
        Intrinsics.checkNotNullExpressionValue(tagWithPrefix, "tagWithPrefix(\"NetworkStateTracker\")");
        TAG = tagWithPrefix;
    }

    public static final NetworkState getNetworkState(final ConnectivityManager connectivityManager) {
        Intrinsics.checkNotNullParameter(connectivityManager, "<this>");
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts as connected only when there is active network info that reports itself
        // connected; no active network gives false.
        final boolean b = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        boolean hasCapability = false;
        // Validation is read from the active network's capabilities. A null capabilities result
        // counts as not validated, and a SecurityException is logged and gives false as well.
        try {
            final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities != null) {
                hasCapability = networkCapabilities.hasCapability(16);
            }
        }
        catch (final SecurityException ex) {
            Logger.get().error(NetworkStateHelper.TAG, "Unable to validate active network", ex);
            hasCapability = false;
        }
        // The last field is true only when active network info exists and is not roaming, so
        // having no active network gives false there.
        return new NetworkState(b, hasCapability, connectivityManager.isActiveNetworkMetered(), activeNetworkInfo != null && !activeNetworkInfo.isRoaming());
    }
}
