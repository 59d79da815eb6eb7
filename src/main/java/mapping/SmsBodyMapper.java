package mapping;

import android.telephony.SmsMessage;

import kotlin.jvm.functions.Function1;

/** Maps one part of an incoming SMS (kind 1) to its text; a part without text gives "". */
public final class SmsBodyMapper implements Function1<SmsMessage, CharSequence> {
    public final int kind;

    public SmsBodyMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(SmsMessage part) {
        String body = part.getMessageBody();
        return body != null ? body : "";
    }
}
