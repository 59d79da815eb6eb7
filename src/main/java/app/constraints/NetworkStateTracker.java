package app.constraints;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.work.Logger;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/** Follows the default network through NetworkStateCallback; its state is a NetworkState. */
public final class NetworkStateTracker extends ConstraintController {
    public final ConnectivityManager connectivityManager;
    public final NetworkStateCallback networkCallback;

    public NetworkStateTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
        this.connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.networkCallback = new NetworkStateCallback(this);
    }

    @Override
    public Object getCurrentState() {
        return NetworkStateHelper.getNetworkState(connectivityManager);
    }

    @Override
    public void startTracking() {
        try {
            Logger.get().debug(NetworkStateHelper.TAG, "Registering network callback");
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.get().error(NetworkStateHelper.TAG, "Received exception while registering network callback", e);
        }
    }

    @Override
    public void stopTracking() {
        try {
            Logger.get().debug(NetworkStateHelper.TAG, "Unregistering network callback");
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.get().error(NetworkStateHelper.TAG, "Received exception while unregistering network callback", e);
        }
    }
}
