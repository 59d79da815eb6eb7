package fonts;

import android.content.Context;

import androidx.emoji2.text.EmojiCompat;

import app.support.DispatchRunnable;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads EmojiCompat's metadata from the system's downloadable emoji font, on a one-thread
 * executor of its own (DispatchRunnable kind 2).
 */
public final class FontRequestHolder implements EmojiCompat.MetadataRepoLoader {
    public final Context context;

    public FontRequestHolder(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void load(EmojiCompat.MetadataRepoLoaderCallback callback) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
        executor.allowCoreThreadTimeOut(true);
        executor.execute(new DispatchRunnable(this, callback, executor, 2));
    }
}
