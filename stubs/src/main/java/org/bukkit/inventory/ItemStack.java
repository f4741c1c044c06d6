/* Stand-in for the Bukkit API's org.bukkit.inventory.ItemStack: only what the plug-in calls. */
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of items: type, amount and an optional meta. */
public final class ItemStack implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private Material type;
    private int amount;
    /** Null while the item has no name, lore or data. */
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy of the meta (changes need {@link #setItemMeta}); null for air. */
    public ItemMeta getItemMeta() {
        return type.isAir() ? null : meta == null ? new ItemMeta() : meta.clone();
    }

    /** Stores a copy of {@code itemMeta}; null or an empty meta clears it. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null || !itemMeta.hasDisplayName() && !itemMeta.hasLore()
                && itemMeta.getPersistentDataContainer().isEmpty() ? null : itemMeta.clone();
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /** Same type and meta; the amount does not count. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && amount == other.amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + "}";
    }
}
