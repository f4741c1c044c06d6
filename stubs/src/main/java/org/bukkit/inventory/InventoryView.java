/* Stand-in for the Bukkit API's org.bukkit.inventory.InventoryView: only what the plug-in and the host call. */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** An open window: a top inventory over the player's own (bottom) inventory. */
public final class InventoryView {

    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return top.getTitle();
    }

    /** The inventory a raw slot (top slots first, then the bottom's) lies in; null outside. */
    public Inventory getInventory(int rawSlot) {
        return rawSlot < 0 ? null : rawSlot < top.getSize() ? top
                : rawSlot < top.getSize() + bottom.getSize() ? bottom : null;
    }

    /** The slot within its inventory: bottom raw slots list the 27 storage slots (9-35) before the hotbar (0-8). */
    public int convertSlot(int rawSlot) {
        int slot = rawSlot - top.getSize();
        return slot < 0 ? rawSlot : slot < 27 ? slot + 9 : slot - 27;
    }
}
