package billing;

import org.json.JSONObject;

/** The screen that billing results are reported to. */
public interface BillingAware {
    void pushJsonToWeb(JSONObject json);
}
