/* Stand-in for the Bukkit API's org.bukkit.inventory.meta.ItemMeta: only what the plug-in calls. */
package org.bukkit.inventory.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.persistence.PersistentDataContainer;

/** An item's display name, lore and persistent data. */
public final class ItemMeta implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String displayName;
    private List<String> lore;
    private final PersistentDataContainer container = new PersistentDataContainer();

    public boolean hasDisplayName() {
        return displayName != null;
    }

    /** The display name, "" when none. */
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    /** Null or "" removes the name. */
    public void setDisplayName(String name) {
        displayName = name == null || name.isEmpty() ? null : name;
    }

    public boolean hasLore() {
        return lore != null;
    }

    /** A copy of the lore, or null when none. */
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    /** Null or an empty list removes the lore. */
    public void setLore(List<String> lines) {
        lore = lines == null || lines.isEmpty() ? null : new ArrayList<>(lines);
    }

    /** This meta's own container: changes stay with this meta object. */
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        container.copyTo(copy.container, true);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && container.equals(m.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, container);
    }
}
