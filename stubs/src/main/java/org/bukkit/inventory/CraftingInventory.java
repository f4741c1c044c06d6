/* Stand-in for the Bukkit API's org.bukkit.inventory.CraftingInventory: only what the plug-in calls. */
package org.bukkit.inventory;

import java.util.Arrays;

/** A crafting table: slot 0 is the result, 1-9 the grid. */
public final class CraftingInventory extends Inventory {

    public CraftingInventory(InventoryHolder holder) {
        super(holder, 10, "Crafting");
    }

    public ItemStack[] getMatrix() {
        return Arrays.copyOfRange(getContents(), 1, 10);
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }
}
