package app.cancel

import androidx.work.Operation
import androidx.work.await

suspend fun Operation.SuspendingCallCoroutine(): Any? {
    // Awaits this operation and returns its outcome unchanged.
    return this.await()
}
