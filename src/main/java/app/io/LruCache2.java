package app.io;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Utility class that implements an LRU cache mapping a {@code Key} to {@code Value} type objects based on a {@code long} weight. */
public class LruCache2 {
    /**
     * The third argument, true, selects access order: get() moves an entry to the end, so
     * iteration starts at the least recently used entry.
     */
    public final LinkedHashMap map = new LinkedHashMap<>(100, 0.75f, true);
    public final long maxSize;
    public long size;

    public LruCache2(long size) {
        maxSize = size;
    }

    /** Map out of the weighted entry to the value type. */
    public final synchronized Object get(Object id) {
        SizedEntry valueEntry = (SizedEntry) map.get(id);
        return valueEntry != null ? valueEntry.value : null;
    }

    /**
     * Weight of one value. The default of 1 makes maxSize an entry count.
     */
    public int sizeOf(Object value) {
        return 1;
    }

    public void entryRemoved(Object key, Object value) {
        // No default implementation.
    }

    public final synchronized Object put(Object key, Object newValue) {
        long sizeForValue = sizeOf(newValue);
        // If its over the max size then don't waste time trying to evict other
        // items and just indicate no item was evicted.
        if (sizeForValue >= maxSize) {
            // The value is reported through entryRemoved and never stored. Any existing entry for
            // the key is kept.
            entryRemoved(key, newValue);
            return null;
        }

        if (newValue != null) {
            size += sizeForValue;
        }

        SizedEntry previous = (SizedEntry) map.put(key, newValue == null ? null : new SizedEntry((int) sizeForValue, newValue));
        if (previous != null) {
            // The old weight is subtracted after the new one was added, so size counts only live
            // entries.
            size -= previous.size;
            // Putting an equal value again does not trigger entryRemoved.
            if (!previous.value.equals(newValue)) {
                entryRemoved(key, previous.value);
            }
        }

        trimToSize(maxSize);

        return previous != null ? previous.value : null;
    }

    public final synchronized void trimToSize(long maxSize) {
        // Evict least recently used entries until the total size fits.
        while (size > maxSize) {
            // Because of access order, next() returns the least recently used entry.
            Iterator iterator = map.entrySet().iterator();
            Map.Entry toEvict = (Map.Entry) iterator.next();
            SizedEntry entry = (SizedEntry) toEvict.getValue();
            size -= entry.size;
            Object key = toEvict.getKey();
            iterator.remove();
            entryRemoved(key, entry.value);
        }
    }
}
