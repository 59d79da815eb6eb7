// STAND-IN for the Myket billing SDK's in-app billing helper (the SDK is not served by any
// registry here). It keeps the purchases the market would report. Nothing is paid: only a test's
// own call to recordPurchase makes a product owned.
package iab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingHelper {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private final Map<String, String> owned = new LinkedHashMap<>();

    /** Marks productId as bought with the given purchase token. */
    public synchronized void recordPurchase(String productId, String token) {
        owned.put(productId, token);
    }

    public synchronized String tokenOf(String productId) {
        return owned.get(productId);
    }

    public synchronized List<String> ownedProducts() {
        return new ArrayList<>(owned.keySet());
    }
}
