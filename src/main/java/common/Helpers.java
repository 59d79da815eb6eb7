package common;

import android.content.Context;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.work.impl.WorkManagerImpl;

import fontconfig.FontProviderResult;

import java.util.UUID;

import kotlin.ResultKt;

public abstract class Helpers {
    /** The emoji font provider's config, or null when the device has no such provider. */
    public static FontProviderResult createFontConfig(Context context) throws ReflectiveOperationException {
        FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(context);
        return config == null ? null : new FontProviderResult(config);
    }

    public static Object createFailure(Throwable throwable) {
        return ResultKt.createFailure(throwable);
    }

    public static void cancelWorkById(String workSpecId, WorkManagerImpl workManager) {
        workManager.cancelWorkById(UUID.fromString(workSpecId));
    }
}
