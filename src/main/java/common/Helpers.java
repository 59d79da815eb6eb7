package common;

import android.content.Context;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import fontconfig.FontProviderResult;

public abstract class Helpers {
    /** The emoji font provider's config, or null when the device has no such provider. */
    public static FontProviderResult createFontConfig(Context context) throws ReflectiveOperationException {
        FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(context);
        return config == null ? null : new FontProviderResult(config);
    }
}
