package core;

import billing.BillingClientHolder;

import kotlin.jvm.functions.Function0;

/** Makes the billing client on first use, once, and keeps it. */
public final class LazyBillingHolder {
    private Function0<BillingClientHolder> initializer;
    private BillingClientHolder value;

    public LazyBillingHolder(Function0<BillingClientHolder> initializer) {
        this.initializer = initializer;
    }

    public synchronized BillingClientHolder get() {
        if (initializer != null) {
            value = initializer.invoke();
            initializer = null;
        }
        return value;
    }
}
