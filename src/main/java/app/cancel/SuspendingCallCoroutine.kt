package app.cancel

import app.cancel.E_2

suspend fun E_2.SuspendingCallCoroutine(): Any? {
    // Delegates straight to E_2.a with this receiver and returns its result unchanged.
    return E_2.a(this)
}
