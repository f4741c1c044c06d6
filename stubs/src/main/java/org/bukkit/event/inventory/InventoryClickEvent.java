/* Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryClickEvent: only what the plug-in calls. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of an open window (top slots first, then the player's inventory). */
public final class InventoryClickEvent extends InventoryInteractEvent {

    private final int rawSlot;
    private final boolean shift;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shift) {
        super(view);
        this.rawSlot = rawSlot;
        this.shift = shift;
    }

    /** The inventory clicked, null for a click outside the window. */
    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    /** The slot within the clicked inventory. */
    public int getSlot() {
        return getView().convertSlot(rawSlot);
    }

    public boolean isShiftClick() {
        return shift;
    }

    /** The stack in the clicked slot, null if empty or outside. */
    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }
}
