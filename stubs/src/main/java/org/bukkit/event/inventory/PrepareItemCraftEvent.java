/* Stand-in for the Bukkit API's org.bukkit.event.inventory.PrepareItemCraftEvent: only what the plug-in calls. */
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;

/** A crafting grid changed; its result may still be changed. */
public final class PrepareItemCraftEvent extends Event {

    private final CraftingInventory inventory;

    public PrepareItemCraftEvent(CraftingInventory inventory) {
        this.inventory = inventory;
    }

    public CraftingInventory getInventory() {
        return inventory;
    }
}
