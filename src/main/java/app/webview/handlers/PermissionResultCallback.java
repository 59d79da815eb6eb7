package app.webview.handlers;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tortevik.app.MainActivity;
import com.tortevik.app.notify.NotifyWorker;

/**
 * Kind 0 reloads the page on a swipe; 1 takes the notification permission's answer, 2 the SMS
 * permission's (forwarding turns on with it), 3 the file chooser's picked files.
 */
public final class PermissionResultCallback implements SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback {
    public final MainActivity activity;
    public final int kind;

    public PermissionResultCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onRefresh() {
        ((WebView) activity.binding.webView).reload();
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 1:
                if (Boolean.TRUE.equals(result)) {
                    NotifyWorker.CONFIG.pollNow(activity, true);
                }
                break;
            case 2:
                activity.getApplicationContext().getSharedPreferences("tortevik", Context.MODE_PRIVATE).edit()
                        .putBoolean("forwarding_enabled", Boolean.TRUE.equals(result)).apply();
                break;
            default:
                ValueCallback<Uri[]> callback = activity.pendingFileCallback;
                activity.pendingFileCallback = null;
                if (callback != null) {
                    callback.onReceiveValue(pickedUris((ActivityResult) result));
                }
                return;
        }
        activity.pushStateToWeb();
    }

    /** The files a chooser returned, or null when it was cancelled. */
    private static Uri[] pickedUris(ActivityResult picked) {
        Intent data = picked.getData();
        if (picked.getResultCode() != Activity.RESULT_OK || data == null) {
            return null;
        }
        ClipData clip = data.getClipData();
        if (clip == null) {
            return data.getData() != null ? new Uri[]{data.getData()} : null;
        }
        Uri[] uris = new Uri[clip.getItemCount()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = clip.getItemAt(i).getUri();
        }
        return uris;
    }
}
