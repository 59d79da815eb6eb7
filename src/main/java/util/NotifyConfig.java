package util;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.tortevik.app.notify.NotifyWorker;

/** The one-off notification poll, queued under its unique name. */
public final class NotifyConfig {
    public final String uniqueName;

    public NotifyConfig(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    /** Queues a poll now; a poll already waiting is kept unless replace is set. */
    public void pollNow(Context context, boolean replace) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotifyWorker.class)
                .setConstraints(NotifyWorker.constraints)
                .build();
        WorkManager.getInstance(context)
                .enqueueUniqueWork(uniqueName, replace ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP, request);
    }
}
