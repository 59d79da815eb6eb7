package billing;

import android.app.Activity;

import market.BillingSession;

/**
 * The market's billing client for one screen. It connects when made; connected and ready turn
 * true together once setup succeeds. session and client are the same client.
 */
public final class BillingClientHolder {
    public final BillingAware host;
    public final BillingSession session;
    public final BillingSession client;
    public boolean connected;
    public boolean ready;

    public <T extends Activity & BillingAware> BillingClientHolder(T activity) {
        this.host = activity;
        this.session = new BillingSession(activity.getApplicationContext());
        this.client = this.session;
        session.startSetup(result -> {
            connected = result.isSuccess();
            ready = result.isSuccess();
        });
    }
}
