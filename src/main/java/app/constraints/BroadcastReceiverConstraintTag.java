/*
 * Holds one log tag, built once at class load by passing a fixed name through the WorkManager
 * Logger prefix helper.
 */
package app.constraints;

import androidx.work.Logger;
import kotlin.jvm.internal.Intrinsics;

public abstract class BroadcastReceiverConstraintTag {
    public static final String TAG;

    static {
        final String tagWithPrefix = Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr");
        Intrinsics.checkNotNullExpressionValue(tagWithPrefix, "tagWithPrefix(\"BrdcstRcvrCnstrntTrckr\")");
        TAG = tagWithPrefix;
    }
}
