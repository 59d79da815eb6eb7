package app.webview.handlers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.tortevik.app.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The page's microphone and file requests. The microphone is granted to the page only with
 * RECORD_AUDIO, asked for while the request waits in pendingPermissionRequest; uploads offer only
 * ALLOWED_MIME_TYPES.
 */
public final class PermissionChromeClient extends WebChromeClient {
    public final MainActivity activity;
    public final ActivityResultLauncher<String> microphoneLauncher;

    public PermissionChromeClient(MainActivity activity) {
        this.activity = activity;
        this.microphoneLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            PermissionRequest pending = activity.pendingPermissionRequest;
            activity.pendingPermissionRequest = null;
            if (pending != null) {
                if (granted) {
                    pending.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                } else {
                    pending.deny();
                }
            }
            activity.pushStateToWeb();
        });
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (!Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            request.deny();
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
            return;
        }
        activity.pendingPermissionRequest = request;
        microphoneLauncher.launch("android.permission.RECORD_AUDIO");
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        if (activity.pendingFileCallback != null) {
            activity.pendingFileCallback.onReceiveValue(null);
        }
        List<String> types = new ArrayList<>();
        for (String type : params.getAcceptTypes()) {
            if (MainActivity.ALLOWED_MIME_TYPES.contains(type)) {
                types.add(type);
            }
        }
        if (types.isEmpty()) {
            types.addAll(MainActivity.ALLOWED_MIME_TYPES);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(types.size() == 1 ? types.get(0) : "*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]))
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
        activity.pendingFileCallback = filePathCallback;
        activity.fileChooserLauncher.launch(intent);
        return true;
    }
}
