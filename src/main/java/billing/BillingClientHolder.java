package billing;

import android.app.Activity;

import market.BillingSession;

/**
 * The market's billing client for one screen. It connects when made; connected turns true once
 * setup succeeds.
 */
public final class BillingClientHolder {
    public final BillingAware host;
    public final BillingSession session;
    public boolean connected;

    public <T extends Activity & BillingAware> BillingClientHolder(T activity) {
        this.host = activity;
        this.session = new BillingSession(activity.getApplicationContext());
        session.startSetup(result -> {
            connected = result.isSuccess();
        });
    }
}
