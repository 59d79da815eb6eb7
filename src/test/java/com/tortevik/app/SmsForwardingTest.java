/*
 * Drives an SMS broadcast built from hand-made PDUs into the app, then checks what reaches the
 * server and the health preferences. setUp turns forwarding on. receive packs each text part into
 * its own PDU from one sender, broadcasts them together as one SMS_RECEIVED intent, and idles so
 * the receiver has run before any assertion. The health file records received_at, queued_at,
 * attempt_at, delivered_at and outcome, and the tests compare these to prove the order of steps.
 */
package com.tortevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.WorkInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ServerStandIn;

/** An incoming SMS broadcast through SmsReceiver to the upload on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmsForwardingTest {
    /**
     * The text is split so one transaction can arrive either as two PDUs or as a single joined
     * part. The joined text is 57 UTF-16 units, which is 114 bytes and fits the one-byte length
     * the PDU builder writes.
     */
    private static final String PART_1 = "بانک ملت: برداشت از حساب ";
    private static final String PART_2 = "مبلغ ۱۲۰٬۰۰۰ ریال. مانده ۵۰۰٬۰۰۰";
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        Host.workManager();
        server = Host.server(true);
        Host.context().getSharedPreferences("tortevik", 0).edit().putBoolean("forwarding_enabled", true).commit();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** A GSM SMS-DELIVER PDU from sender, its text in UCS-2, sent 2026-12-16 12:34:56 UTC. */
    private static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // There is no service-centre address. The next byte is the first octet, which marks the
        // message as an SMS-DELIVER.
        out.write(0x00);
        out.write(0x04);
        // The address length counts digits, not bytes: 12 for the sender used here.
        out.write(sender.length());
        out.write(0x91);
        // Digits are packed two per byte with each pair swapped, so "98" is written as 0x89. An
        // odd count is padded with F to fill the last byte.
        String digits = sender.length() % 2 == 1 ? sender + "F" : sender;
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        // The protocol id comes first, then the coding-scheme byte that marks the body as UCS-2,
        // matching the UTF-16BE bytes below.
        out.write(0x00);
        out.write(0x08);
        // This is the fixed seven-byte timestamp field; the upload test expects the value taken
        // from it.
        out.writeBytes(new byte[]{0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The user-data length is given in bytes, two per character for UCS-2. Only the low eight
        // bits are written, so the text must stay under 128 characters.
        out.write(body.length);
        out.writeBytes(body);
        return out.toByteArray();
    }

    private static void receive(String action, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu("989121234567", parts[i]);
        }
        // All parts travel in one intent's pdus extra, so the receiver sees them as one message to
        // join.
        Host.context().sendBroadcast(new Intent(action).putExtra("pdus", pdus).putExtra("format", "3gpp"));
        Host.idle();
    }

    private static SharedPreferences health() {
        return Host.context().getSharedPreferences("tortevik-sms-health", 0);
    }

    @Test
    public void nothingIsRecordedLoggedOutOrWithForwardingOff() {
        Host.context().getSharedPreferences("tortevik", 0).edit().putBoolean("forwarding_enabled", false).commit();
        receive("android.provider.Telephony.SMS_RECEIVED", PART_1 + PART_2);
        // Forwarding is turned back on but the token is dropped, so this second broadcast tests
        // the logged-out case on its own.
        Host.context().getSharedPreferences("tortevik", 0).edit().putBoolean("forwarding_enabled", true).remove("api_token").commit();
        receive("android.provider.Telephony.SMS_RECEIVED", PART_1 + PART_2);
        assertFalse(health().contains("received_at"));
        assertTrue(server.smsUploads.isEmpty());
    }

    @Test
    public void aMultipartTransactionIsJoinedQueuedAndUploaded() throws Exception {
        receive("android.provider.Telephony.SMS_RECEIVED", PART_1, PART_2);
        // The defaults make a missing key fail the check: a missing queued_at reads as 0, and a
        // missing received_at reads as Long.MAX_VALUE.
        assertTrue(health().getLong("queued_at", 0) >= health().getLong("received_at", Long.MAX_VALUE));
        Host.awaitWork("sms-upload", false);
        assertEquals(1, server.smsUploads.size());
        assertEquals(PART_1 + PART_2, server.smsUploads.get(0).getString("body"));
        assertEquals("+989121234567", server.smsUploads.get(0).getString("sender"));
        // A fixed expected value shows that received_at comes from the PDU's timestamp field, not
        // from the moment the test ran.
        assertEquals(1797424496000L, server.smsUploads.get(0).getLong("received_at"));
        assertEquals("delivered", health().getString("outcome", null));
        assertTrue(health().getLong("delivered_at", 0) >= health().getLong("attempt_at", Long.MAX_VALUE));
    }

    @Test
    public void aServerErrorLeavesTheUploadToRetry() throws Exception {
        server.forcedStatus = 503;
        receive("android.provider.Telephony.SMS_RECEIVED", PART_1 + PART_2);
        List<WorkInfo> work = Host.awaitWork("sms-upload", false);
        // Still ENQUEUED after one run means the worker asked for a retry instead of failing
        // outright.
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertEquals(1, work.get(0).getRunAttemptCount());
        assertEquals("server_error", health().getString("outcome", null));
        assertTrue(server.smsUploads.isEmpty());
    }

    @Test
    public void otherMessagesAreDroppedAfterReceivedAt() {
        // Text that is not a transaction is noted on arrival but never queued.
        receive("android.provider.Telephony.SMS_RECEIVED", "سلام، فردا ساعت ۱۰ جلسه داریم");
        assertTrue(health().contains("received_at"));
        assertFalse(health().contains("queued_at"));
    }

    @Test
    public void otherActionsAreIgnored() {
        // onReceive is called directly, without a broadcast, with an action the receiver must
        // ignore.
        new com.tortevik.app.sms.SmsReceiver().onReceive(Host.context(), new Intent("android.intent.action.BOOT_COMPLETED"));
        assertFalse(health().contains("received_at"));
    }
}
