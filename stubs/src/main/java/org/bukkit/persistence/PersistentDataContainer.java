/* Stand-in for the Bukkit API's org.bukkit.persistence.PersistentDataContainer: only what the plug-in calls. */
package org.bukkit.persistence;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

/** Typed values stored on an item under namespaced keys. */
public final class PersistentDataContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    /** The value, or null when absent or of another type. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    public Set<NamespacedKey> getKeys() {
        return new LinkedHashSet<>(values.keySet());
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** Copies every entry into {@code other}; existing keys there are overwritten only if {@code replace}. */
    public void copyTo(PersistentDataContainer other, boolean replace) {
        if (replace) other.values.putAll(values);
        else values.forEach(other.values::putIfAbsent);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PersistentDataContainer c && values.equals(c.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
