/* Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryInteractEvent: only what the plug-in calls. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/** A player acts on an open window. */
public abstract class InventoryInteractEvent extends Event implements Cancellable {

    private final InventoryView view;
    private boolean cancelled;

    protected InventoryInteractEvent(InventoryView view) {
        this.view = view;
    }

    public final InventoryView getView() {
        return view;
    }

    public final HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
