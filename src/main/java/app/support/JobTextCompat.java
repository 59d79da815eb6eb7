package app.support;

import android.app.job.JobInfo;
import android.net.NetworkRequest;
import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class JobTextCompat {
    public static void markImportantWhileForeground(JobInfo.Builder b) {
        // Changes only the caller's builder; nothing is built here.
        b.setImportantWhileForeground(true);
    }

    public static void requireNetwork(JobInfo.Builder b, NetworkRequest request) {
        // Changes only the caller's builder; nothing is built here.
        b.setRequiredNetwork(request);
    }

    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void buildParams(PrecomputedText.Params.Builder b) {
        // The built Params is discarded; only the builder's side effects remain.
        b.build();
    }
}
