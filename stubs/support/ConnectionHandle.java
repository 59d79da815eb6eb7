// STAND-IN for the Myket billing SDK's connection to the market's billing service (not served
// here). It keeps the listeners told about the connection, so a client can detach from it.
package support;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionHandle {
    public final List<Object> listeners = new ArrayList<>();

    public void addListener(Object listener) {
        listeners.add(listener);
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }
}
