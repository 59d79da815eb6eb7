package app.webview.handlers;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

/** Hands each value a LiveData delivers to a callback. */
public final class CallbackObserverAdapter implements Observer<Object> {
    public final Function1<Object, ?> callback;

    public CallbackObserverAdapter(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public void onChanged(Object value) {
        callback.invoke(value);
    }
}
