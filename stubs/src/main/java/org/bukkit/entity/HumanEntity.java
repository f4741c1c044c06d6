/* Stand-in for the Bukkit API's org.bukkit.entity.HumanEntity: only the inventory members. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A human with an inventory and, maybe, an open window. */
public interface HumanEntity extends CommandSender, InventoryHolder {

    @Override
    PlayerInventory getInventory();

    InventoryView getOpenInventory();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
