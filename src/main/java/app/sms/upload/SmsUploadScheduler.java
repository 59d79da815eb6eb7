package app.sms.upload;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.tortevik.app.sms.SmsUploadWorker;

import java.util.concurrent.TimeUnit;

/** Queues one received SMS for upload, to run once the network is up. */
public abstract class SmsUploadScheduler {
    public static void enqueue(Context context, String body, String sender, long receivedTs) {
        Data input = new Data.Builder()
                .putString(SmsUploadWorker.KEY_BODY, body)
                .putString(SmsUploadWorker.KEY_SENDER, sender)
                .putLong(SmsUploadWorker.KEY_RECEIVED_AT, receivedTs)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SmsUploadWorker.class)
                .setInputData(input)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS)
                .addTag("sms-upload")
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }
}
