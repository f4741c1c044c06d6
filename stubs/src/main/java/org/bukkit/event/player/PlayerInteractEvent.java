/* Stand-in for the Bukkit API's org.bukkit.event.player.PlayerInteractEvent: only what the plug-in calls. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** A player clicks the air or a block, maybe with an item in hand. */
public final class PlayerInteractEvent extends Event implements Cancellable {

    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final Block block;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block block, EquipmentSlot hand) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.block = block;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    public Block getClickedBlock() {
        return block;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
