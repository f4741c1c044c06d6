/* Stand-in for the Bukkit API's org.bukkit.event.player.PlayerInteractEvent: only what the plug-in calls. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * A player clicks the air or a block, maybe with an item in hand. As on a server, a click at the air
 * starts cancelled, since there is no block to use; the item's use is denied only without an item.
 */
public final class PlayerInteractEvent extends Event implements Cancellable {

    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final Block block;
    private final EquipmentSlot hand;
    private Result useBlock;
    private Result useItem;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block block, EquipmentSlot hand) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.block = block;
        this.hand = hand;
        this.useBlock = block == null ? Result.DENY : Result.ALLOW;
        this.useItem = item == null ? Result.DENY : Result.DEFAULT;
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

    public Result useItemInHand() {
        return useItem;
    }

    /** Cancelled while the clicked block may not be used. */
    @Override
    public boolean isCancelled() {
        return useBlock == Result.DENY;
    }

    /** Cancelling denies both the block's and the item's use; uncancelling allows them again. */
    @Override
    public void setCancelled(boolean cancel) {
        useBlock = cancel ? Result.DENY : Result.ALLOW;
        useItem = cancel ? Result.DENY : Result.DEFAULT;
    }
}
