/* Stand-in for the Bukkit API's org.bukkit.inventory.AnvilInventory. */
package org.bukkit.inventory;

/** An anvil: slots 0 and 1 are the inputs, 2 the result. */
public final class AnvilInventory extends Inventory {

    public AnvilInventory(InventoryHolder holder) {
        super(holder, 3, "Repairing");
    }
}
