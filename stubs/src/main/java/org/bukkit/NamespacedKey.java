/* Stand-in for the Bukkit API's org.bukkit.NamespacedKey: only what the plug-in calls. */
package org.bukkit;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.plugin.Plugin;

/** A key within a plug-in's namespace, e.g. {@code skvoucher:serial}. */
public final class NamespacedKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        this.namespace = plugin.getName().toLowerCase(Locale.ROOT);
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && namespace.equals(k.namespace) && key.equals(k.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
