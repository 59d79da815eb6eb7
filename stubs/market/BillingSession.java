// STAND-IN for the Myket billing SDK's client (the SDK is not served by any registry here).
// Setup connects at once; inventory lists what BillingHelper holds; a purchase answers unpaid
// (user canceled) unless a test's own call recorded the product in BillingHelper.
package market;

import android.app.Activity;
import android.content.Context;

import iab.BillingHelper;

import java.util.List;

import support.ConnectionHandle;

public final class BillingSession {
    /** The outcome of one call: a response code (0 is OK) and its message. */
    public static final class Result {
        public final int response;
        public final String message;

        public Result(int response, String message) {
            this.response = response;
            this.message = message;
        }

        public boolean isSuccess() {
            return response == BillingHelper.RESULT_OK;
        }
    }

    public interface SetupListener {
        void onSetupFinished(Result result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(Result result, List<String> ownedProducts);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(Result result, String productId, String purchaseToken);
    }

    public final Context context;
    public final BillingHelper helper = new BillingHelper();
    public ConnectionHandle connection;
    public SetupListener listener;
    public boolean disposed;

    public BillingSession(Context context) {
        this.context = context;
    }

    public void startSetup(SetupListener listener) {
        this.listener = listener;
        this.connection = new ConnectionHandle();
        connection.addListener(listener);
        listener.onSetupFinished(new Result(BillingHelper.RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(InventoryListener listener) {
        checkNotDisposed();
        listener.onQueryInventoryFinished(new Result(BillingHelper.RESULT_OK, "Inventory refresh successful."), helper.ownedProducts());
    }

    public void launchPurchaseFlow(Activity activity, String productId, PurchaseFinishedListener listener) {
        checkNotDisposed();
        String token = helper.tokenOf(productId);
        if (token == null) {
            listener.onPurchaseFinished(new Result(BillingHelper.RESULT_USER_CANCELED, "User canceled."), productId, null);
        } else {
            listener.onPurchaseFinished(new Result(BillingHelper.RESULT_OK, "Success"), productId, token);
        }
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }
}
