package fontconfig;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/** The emoji font provider's config, with the loader that reads its metadata. */
public final class FontProviderResult {
    public final FontRequestEmojiCompatConfig config;
    public final EmojiCompat.MetadataRepoLoader loader;

    public FontProviderResult(FontRequestEmojiCompatConfig config) throws ReflectiveOperationException {
        this.config = config;
        // The config keeps its loader to itself; it is read through its own getter.
        Method getter = EmojiCompat.Config.class.getDeclaredMethod("getMetadataRepoLoader");
        getter.setAccessible(true);
        this.loader = (EmojiCompat.MetadataRepoLoader) getter.invoke(config);
    }

    public void setLoadingExecutor(Executor executor) {
        config.setLoadingExecutor(executor);
    }
}
