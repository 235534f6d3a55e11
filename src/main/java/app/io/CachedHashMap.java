/*
 * Adds a memoized hashCode to BaseMap. The first hashCode call stores its result, and each
 * overridden mutator clears cachedHash before it delegates, so the next call recomputes the hash.
 */
package app.io;

import app.collection.BaseMap;

/**
 * Subclass of {@link BaseMap} that caches its hash code.
 */
public final class CachedHashMap extends BaseMap {
    public int cachedHash;

    @Override
    public final void clear() {
        cachedHash = 0;
        super.clear();
    }

    @Override
    public final int hashCode() {
        // Zero also means "not computed", so a map whose real hash is 0 recomputes it on every
        // call.
        if (cachedHash == 0) {
            cachedHash = super.hashCode();
        }
        return cachedHash;
    }

    @Override
    public final void putAll(BaseMap other) {
        cachedHash = 0;
        super.putAll(other);
    }

    @Override
    public final Object removeAt(int keyIndex) {
        cachedHash = 0;
        return super.removeAt(keyIndex);
    }

    @Override
    public final Object setValueAt(int keyIndex, Object newValue) {
        cachedHash = 0;
        return super.setValueAt(keyIndex, newValue);
    }

    @Override
    public final Object put(Object key, Object value) {
        cachedHash = 0;
        return super.put(key, value);
    }
}
