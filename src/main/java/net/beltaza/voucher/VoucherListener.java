package net.beltaza.voucher;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/** Redeems a voucher on right-click, and keeps vouchers out of crafting and anvils. */
public final class VoucherListener implements Listener {

    private final VoucherPlugin plugin;

    public VoucherListener(VoucherPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInteract(PlayerInteractEvent event) {
        Action action = event.getAction();
        // Only right-clicks redeem; left-clicks and physical actions are ignored.
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;
        if (event.getHand() == null) return;
        // A right-click at the air arrives cancelled, so only a denied use of the item stops here.
        if (event.useItemInHand() == Event.Result.DENY) return;

        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        VoucherTag tag = plugin.tags().read(item);
        if (tag == null) return;

        // Right-clicking a chest with a voucher in hand should still open the chest.
        if (action == Action.RIGHT_CLICK_BLOCK && !player.isSneaking()) {
            Block block = event.getClickedBlock();
            // Sneaking skips this, so a voucher can still be redeemed while aiming at a chest.
            if (block != null && block.getType().isInteractable()) return;
        }

        // Cancelled before any check, so the item is never used as its plain material, even when
        // redemption is refused.
        event.setCancelled(true);

        VoucherDef def = plugin.voucher(tag.id());
        // A refusal is explained before any confirm menu opens. Redeem runs again below, and its
        // own failure is explained too.
        Redeemer.Result preview = plugin.redeemer().check(player, tag, def);
        if (!preview.ok()) {
            plugin.explain(player, preview, def, tag);
            return;
        }

        // The voucher's own confirm setting, or the server default when it has none.
        if (def.confirm(plugin.confirmDefault())) {
            new ConfirmMenu(plugin, player, tag).open();
            plugin.playSound(player, "menu-open");
            return;
        }

        Redeemer.Result result = plugin.redeemer().redeem(player, tag);
        if (!result.ok()) plugin.explain(player, result, def, tag);
    }

    /** Vouchers must not be used as crafting ingredients. */
    @EventHandler(priority = EventPriority.HIGH)
    public void onCraft(PrepareItemCraftEvent event) {
        // Crafting is blocked unless the config turns it off.
        if (!plugin.config().yaml().getBoolean("security.block-crafting", true)) return;
        for (ItemStack ingredient : event.getInventory().getMatrix()) {
            if (plugin.tags().isVoucher(ingredient)) {
                // Only the result is cleared; the ingredients stay in the grid.
                event.getInventory().setResult(null);
                return;
            }
        }
    }

    /** Vouchers cannot be worked at an anvil. */
    @EventHandler(priority = EventPriority.HIGH)
    public void onAnvil(PrepareAnvilEvent event) {
        if (!plugin.config().yaml().getBoolean("security.block-anvil", true)) return;
        // A voucher in either input slot blocks the result.
        if (plugin.tags().isVoucher(event.getInventory().getItem(0))
                || plugin.tags().isVoucher(event.getInventory().getItem(1))) {
            event.setResult(null);
        }
    }
}
