/* Stand-in for the Bukkit API's org.bukkit.event.inventory.PrepareAnvilEvent: only what the plug-in calls. */
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

/** An anvil's inputs changed; its result (slot 2) may still be changed. */
public final class PrepareAnvilEvent extends Event {

    private final AnvilInventory inventory;

    public PrepareAnvilEvent(AnvilInventory inventory) {
        this.inventory = inventory;
    }

    public AnvilInventory getInventory() {
        return inventory;
    }

    public ItemStack getResult() {
        return inventory.getItem(2);
    }

    public void setResult(ItemStack result) {
        inventory.setItem(2, result);
    }
}
