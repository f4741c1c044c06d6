/* Stand-in for the Bukkit API's org.bukkit.inventory.InventoryHolder. */
package org.bukkit.inventory;

/** Whatever owns an inventory: a player, or a plug-in's menu. */
public interface InventoryHolder {

    Inventory getInventory();
}
