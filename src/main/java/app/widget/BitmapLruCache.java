/*
 * A map from strings to bitmaps that keeps insertion or access order, as the constructor chooses,
 * and evicts its eldest entry once it holds more than 64. Each lookup, removal and membership
 * override checks the runtime type first. A key or value of the wrong type gets false, null or the
 * given default, and never reaches the parent map.
 */
package app.widget;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapLruCache extends LinkedHashMap<String, Bitmap> {
    /**
     * Passing true for accessOrder makes get and put move an entry to the end, so eviction drops
     * the least recently used entry. With false it drops the oldest inserted entry.
     */
    public BitmapLruCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    @Override
    public final boolean containsKey(Object key) {
        if (key instanceof String) {
            return super.containsKey((String) key);
        }
        return false;
    }

    @Override
    public final boolean containsValue(Object value) {
        if (value instanceof Bitmap) {
            return super.containsValue((Bitmap) value);
        }
        return false;
    }

    @Override
    public final Bitmap get(Object key) {
        if (key instanceof String) {
            return (Bitmap) super.get((String) key);
        }
        return null;
    }

    @Override
    public final Bitmap getOrDefault(Object key, Bitmap defaultValue) {
        return !(key instanceof String) ? defaultValue : (Bitmap) super.getOrDefault((String) key, (Bitmap) defaultValue);
    }

    @Override
    public final Bitmap remove(Object key) {
        if (key instanceof String) {
            return (Bitmap) super.remove((String) key);
        }
        return null;
    }

    // Keeps at most 64 bitmaps; the least recently used one is dropped first.
    @Override
    public final boolean removeEldestEntry(Map.Entry<String, Bitmap> entry) {
        Intrinsics.checkNotNullParameter(entry, "eldest");
        return size() > 64;
    }

    @Override
    public final boolean remove(Object key, Object value) {
        if (!(key instanceof String)) {
            return false;
        }
        return !(value instanceof Bitmap) ? false : super.remove((String) key, (Bitmap) value);
    }
}
