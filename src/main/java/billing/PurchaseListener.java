package billing;

import java.util.List;

import market.BillingSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reports purchase and inventory results to the page as {"type": "billing", ...}. */
public final class PurchaseListener implements BillingSession.InventoryListener, BillingSession.PurchaseFinishedListener {
    public final BillingClientHolder holder;

    public PurchaseListener(BillingClientHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onQueryInventoryFinished(BillingSession.Result result, List<String> ownedProducts) {
        report("inventory", result, null, null, new JSONArray(ownedProducts));
    }

    @Override
    public void onPurchaseFinished(BillingSession.Result result, String productId, String purchaseToken) {
        report("purchase", result, productId, purchaseToken, null);
    }

    private void report(String event, BillingSession.Result result, String productId, String token, JSONArray owned) {
        try {
            JSONObject json = new JSONObject()
                    .put("type", "billing")
                    .put("event", event)
                    .put("ok", result.isSuccess())
                    .put("response", result.response)
                    .put("message", result.message);
            if (productId != null) {
                json.put("productId", productId).put("purchaseToken", token != null ? token : JSONObject.NULL);
            }
            if (owned != null) {
                json.put("owned", owned);
            }
            holder.host.pushJsonToWeb(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
