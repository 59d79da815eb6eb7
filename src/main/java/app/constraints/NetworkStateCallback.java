/*
 * Network callback that turns connectivity events into NetworkState values and hands each one to
 * the tracker's setState. On API 28 and later a capability change is read straight from the
 * reported capabilities. On earlier versions, and whenever a network is lost, the state is
 * re-queried from the tracker's ConnectivityManager through NetworkStateHelper.
 */
package app.constraints;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.impl.constraints.NetworkState;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final NetworkStateTracker controller;

    public NetworkStateCallback(final NetworkStateTracker controller) {
        this.controller = controller;
    }

    @Override
    public final void onCapabilitiesChanged(final Network network, final NetworkCapabilities networkCapabilities) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(networkCapabilities, "capabilities");
        Logger.get().debug(NetworkStateHelper.TAG, "Network capabilities changed: " + networkCapabilities);
        NetworkState networkState;
        if (Build.VERSION.SDK_INT >= 28) {
            // The ids are NetworkCapabilities constants: 12 internet, 16 validated, 11 not metered
            // (negated to give metered) and 18 not roaming.
            networkState = new NetworkState(networkCapabilities.hasCapability(12), networkCapabilities.hasCapability(16), !networkCapabilities.hasCapability(11), networkCapabilities.hasCapability(18));
        } else {
            networkState = NetworkStateHelper.getNetworkState(this.controller.connectivityManager);
        }
        this.controller.setState(networkState);
    }

    @Override
    public final void onLost(final Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        Logger.get().debug(NetworkStateHelper.TAG, "Network connection lost");
        // A lost event carries no capabilities, so the state is rebuilt from whatever network is
        // now active, which may be another one or none.
        this.controller.setState(NetworkStateHelper.getNetworkState(this.controller.connectivityManager));
    }
}
