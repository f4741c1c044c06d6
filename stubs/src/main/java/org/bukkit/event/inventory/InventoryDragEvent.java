/* Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryDragEvent: only what the plug-in calls. */
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.inventory.InventoryView;

/** The cursor stack is dragged over raw slots of an open window. */
public final class InventoryDragEvent extends InventoryInteractEvent {

    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
        super(view);
    }
}
