/* Stand-in for the Bukkit API's org.bukkit.inventory.PlayerInventory: only what the plug-in calls. */
package org.bukkit.inventory;

import org.bukkit.Material;

/** A player's 36 storage slots; 0-8 are the hotbar. */
public final class PlayerInventory extends Inventory {

    private int held;

    public PlayerInventory(InventoryHolder holder) {
        super(holder, 36, "Inventory");
    }

    public ItemStack[] getStorageContents() {
        return getContents();
    }

    public int getHeldItemSlot() {
        return held;
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        held = slot;
    }

    /** The held stack; an AIR stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(held);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(held, item);
    }
}
