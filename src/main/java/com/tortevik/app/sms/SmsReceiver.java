package com.tortevik.app.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import init.TransactionSmsFilter;

import java.util.NoSuchElementException;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import mapping.SmsBodyMapper;

import app.sms.upload.SmsUploadScheduler;

public final class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Any broadcast other than an incoming SMS is ignored.
        if (!Intrinsics.areEqual(intent.getAction(), "android.provider.Telephony.SMS_RECEIVED")) {
            return;
        }
        SharedPreferences prefs =
                context.getApplicationContext().getSharedPreferences("tortevik", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
        String token = prefs.getString("api_token", null);
        if (token == null || StringsKt.isBlank(token)) {
            token = null;
        }

        // Nothing is recorded unless the user is logged in with a non-blank token and has turned
        // forwarding on.
        if (token == null) return;
        if (!prefs.getBoolean("forwarding_enabled", false)) return;

        SharedPreferences health =
                context.getApplicationContext().getSharedPreferences("tortevik-sms-health", 0);
        Intrinsics.checkNotNullExpressionValue(health, "getSharedPreferences(...)");
        // received_at is written before parsing, even for messages that are later dropped or fail.
        // queued_at is written only after a successful enqueue.
        long receivedAt = System.currentTimeMillis();
        health.edit().putLong("received_at", receivedAt).apply();

        try {
            SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (parts == null) return;
            if (!(parts.length == 0)) {
                // Parts of a multipart message are joined with no separator into one body.
                String body = ArraysKt.joinToString(parts, "", "", "", -1, "...", new SmsBodyMapper(1));
                String originatingPhone = "";
                if (parts.length == 0) throw new NoSuchElementException("Array is empty.");
                // The sender and timestamp come from the first part only. A null sender becomes
                // "".
                String orig = parts[0].getDisplayOriginatingAddress();
                if (orig != null) originatingPhone = orig;
                if (parts.length == 0) throw new NoSuchElementException("Array is empty.");
                long receivedTs = parts[0].getTimestampMillis();
                // A message that fails the transaction check is dropped, and received_at stays
                // newer than queued_at.
                if (!TransactionSmsFilter.isTransactionSms(body)) {
                    return;
                }
                SmsUploadScheduler.enqueue(context, body, originatingPhone, receivedTs);
                health.edit().putLong("queued_at", System.currentTimeMillis()).apply();
            }
        } catch (Exception e) {
            Log.w("LedgerSms", "could not read incoming sms: " + e.getMessage());
        }
    }
}
