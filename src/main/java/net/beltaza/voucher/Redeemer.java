package net.beltaza.voucher;

import java.util.HashMap;
import java.util.Map;

import net.beltaza.voucher.lib.economy.EconomyHook;
import net.beltaza.voucher.lib.item.Items;
import net.beltaza.voucher.lib.platform.Players;
import net.beltaza.voucher.lib.platform.Scheduler;
import net.beltaza.voucher.lib.text.LuckPermsCommands;
import net.beltaza.voucher.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * all checks and the rewarding for redeeming a voucher.
 *
 * <p>the serial is claimed and the item removed before money and rewards are
 * handed out; if the payment is refused, the item and the serial are given back.
 */
public final class Redeemer {

    private final VoucherPlugin plugin;

    public Redeemer(VoucherPlugin plugin) {
        this.plugin = plugin;
    }

    // ---------------- outcome ----------------------------------------------

    /** uniform result, from it the message key is derived. */
    public enum Result {

        OK(""),
        UNKNOWN("voucher-unknown"),
        DISABLED("voucher-disabled"),
        NO_PERMISSION("voucher-no-permission"),
        EXPIRED("voucher-expired"),
        BLOCKED_WORLD("voucher-blocked-world"),
        LIMIT("voucher-limit"),
        COOLDOWN("voucher-cooldown"),
        FULL("inventory-full"),
        GONE("voucher-gone"),
        ALREADY("voucher-already-redeemed"),
        /** money could not be paid out: the item is given back in this case.*/
        REFUSED("economy-refused");

        private final String schlüssel;

        Result(String schlüssel) { this.schlüssel = schlüssel; }

        public String messageKey() { return schlüssel; }

        public boolean ok() { return this == OK; }
    }

    // ---------------- check ----------------------------------------------

    /**
     * checks definition, permissions, expiry, world, limit, cooldown and free slots
     * without changing anything.
     */
    public Result check(Player player, VoucherTag tag, VoucherDef def) {
        // checks run in this order and the first failing one decides the message.
        if (def == null) return Result.UNKNOWN;
        if (!def.enabled()) return Result.DISABLED;
        // plugin-wide use permission first, then the voucher's own; an empty voucher permission
        // requires nothing.
        if (!plugin.allowed(player, plugin.usePermission())) return Result.NO_PERMISSION;
        if (!def.permission().isEmpty() && !player.hasPermission(def.permission())) {
            return Result.NO_PERMISSION;
        }
        // expiry comes from the item's tag, not from the definition.
        if (tag.expired(System.currentTimeMillis())) return Result.EXPIRED;
        if (plugin.blockedWorld(player.getWorld().getName())) return Result.BLOCKED_WORLD;

        // limit is checked before the cooldown
        if (def.maxPerPlayer() >= 0
                && plugin.ledger().count(player.getUniqueId(), def.id()) >= def.maxPerPlayer()) {
            // a negative maxPerPlayer means unlimited, 0 blocks every redemption. example: max 3
            // with count 3 gives LIMIT.
            return Result.LIMIT;
        }
        if (def.cooldownMillis() > 0) {
            long last = plugin.ledger().last(player.getUniqueId(), def.id());
            // last = 0 means never redeemed, so the first use passes. example: 60 000 ms cooldown,
            // last use 20 s ago gives COOLDOWN.
            if (last > 0 && System.currentTimeMillis() - last < def.cooldownMillis()) {
                return Result.COOLDOWN;
            }
        }
        if (plugin.requireFreeSlots() && !hasRoom(player, def)) return Result.FULL;
        return Result.OK;
    }

    private boolean hasRoom(Player player, VoucherDef def) {
        // example: 3 needed slots with 2 free plus the voucher's slot is enough.
        int needed = def.neededSlots();
        // the voucher's own slot becomes free
        return needed <= 0 || Items.freeSlots(player) + 1 >= needed;
    }

    /** cooldown from now in seconds, or 0. */
    public long cooldownLeft(Player player, VoucherDef def) {
        long last = plugin.ledger().last(player.getUniqueId(), def.id());
        // with last = 0 the rest is far negative, so the result is 0. integer division: 1 500 ms
        // left shows as 1, 900 ms as 0.
        long rest = def.cooldownMillis() - (System.currentTimeMillis() - last);
        return Math.max(0, rest / 1000);
    }

    // ---------------- redemption ----------------------------------------------

    /**
     * burns the voucher and grants the reward.
     *
     * <p>sequence: check, find the serial in the inventory, claim it, remove the item,
     * pay money, then hand out the rewards. if the payment is refused, the item is
     * put back and the serial released.
     */
    public Result redeem(Player player, VoucherTag tag) {
        VoucherDef def = plugin.voucher(tag.id());

        // check() runs first, so nothing is claimed or removed when it refuses.
        Result check = check(player, tag, def);
        if (!check.ok()) return check;

        PlayerInventory inventar = player.getInventory();
        // the serial is searched in the current inventory, since the item may have moved or left
        // since the tag was read.
        int slot = findSerial(inventar, tag.serial());
        if (slot < 0) return Result.GONE;

        // reserve the serial; released again on any failure below
        if (!plugin.ledger().claim(tag.serial())) return Result.ALREADY;

        // the slot is read again after claiming, so the stack removed below is the one that
        // carries this serial.
        ItemStack gefunden = inventar.getItem(slot);
        VoucherTag aktuell = plugin.tags().read(gefunden);
        if (aktuell == null || !aktuell.serial().equals(tag.serial())) {
            plugin.ledger().release(tag.serial());
            return Result.GONE;
        }

        // the clone is taken before clearing so the exact stack can be put back if the payment is
        // refused.
        ItemStack zurück = gefunden.clone();
        inventar.setItem(slot, null);

        // null means no money was booked, which counts as success.
        EconomyHook.Booking gutschrift = bezahleGeld(player, def);
        if (gutschrift != null && gutschrift.refused()) {
            // put the item back
            inventar.setItem(slot, zurück);
            // released after the item is back; nothing was recorded, so counters and cooldown stay
            // unchanged.
            plugin.ledger().release(tag.serial());

            Map<String, String> ph = placeholders(player, def, tag);
            ph.put("reason", gutschrift.reason());
            plugin.message(player, Result.REFUSED.messageKey(), ph);
            plugin.playSound(player, "denied");
            return Result.REFUSED;
        }

        // this time is stored by record() and is what last() returns for the cooldown.
        long jetzt = System.currentTimeMillis();
        // auszahlen reports no failure, so from here on the redemption counts as done.
        auszahlen(player, def, tag);

        // only successful redemptions are counted
        plugin.ledger().record(tag.serial(), def.id(), player.getUniqueId(), player.getName(), jetzt);
        return Result.OK;
    }

    /**
     * a copy of the inventory stack carrying the given serial, or {@code null}
     * if the serial is no longer in the inventory.
     */
    public ItemStack copyOf(Player player, String serial) {
        int slot = findSerial(player.getInventory(), serial);
        if (slot < 0) return null;
        ItemStack stack = player.getInventory().getItem(slot);
        return stack == null ? null : stack.clone();
    }

    /**
     * returns the first slot whose tag carries the serial, or -1; with several stacks of one
     * serial only the first is found.
     */
    private int findSerial(PlayerInventory inventar, String serial) {
        ItemStack[] inhalt = inventar.getContents();
        for (int i = 0; i < inhalt.length; i++) {
            VoucherTag tag = plugin.tags().read(inhalt[i]);
            if (tag != null && tag.serial().equals(serial)) return i;
        }
        return -1;
    }

    // ---------------- reward ----------------------------------------------

    /**
     * pays the voucher's money through Vault. {@code null} means nothing was booked
     * (no amount, or no economy installed - a warning is logged then).
     */
    private EconomyHook.Booking bezahleGeld(Player player, VoucherDef def) {
        // zero or negative amounts pay nothing and so can never be refused.
        if (def.money() <= 0) return null;

        if (!plugin.economy().available()) {
            plugin.getLogger().warning("Voucher '" + def.id() + "' pays " + EconomyHook.format(def.money())
                    + " but no Vault economy is installed - nothing was paid.");
            return null;
        }
        return plugin.economy().credit(player, def.money());
    }

    private void auszahlen(Player player, VoucherDef def, VoucherTag tag) {
        Map<String, String> ph = placeholders(player, def, tag);

        // items first, then commands
        for (ItemStack reward : def.rewardItems()) {
            Items.give(player, reward);
        }

        for (String befehl : def.commands()) {
            String fertig = Text.apply(LuckPermsCommands.useUuid(befehl), ph);
            // a leading slash is stripped because dispatchCommand takes the command line without
            // it.
            if (fertig.startsWith("/")) fertig = fertig.substring(1);

            final String ausführen = fertig;
            // commands go to the console through Scheduler.global instead of being dispatched
            // directly here.
            Scheduler.global(plugin, () ->
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), ausführen));
        }

        for (String zeile : def.messages()) {
            player.sendMessage(Text.chat(Text.apply(zeile, ph)));
        }

        if (!def.broadcast().isEmpty()) {
            String ankündigung = Text.chat(Text.apply(def.broadcast(), ph));
            // the broadcast text is built once and sent to every player.
            Players.each(plugin, p -> p.sendMessage(ankündigung));
        }

        plugin.message(player, "voucher-redeemed", ph);
        plugin.playSound(player, "redeem");
    }

    /** placeholders for reward commands and messages. */
    public Map<String, String> placeholders(Player player, VoucherDef def, VoucherTag tag) {
        Map<String, String> ph = new HashMap<>();
        ph.put("player", player.getName());
        ph.put("uuid", player.getUniqueId().toString());
        ph.put("voucher", def.displayName());
        ph.put("voucher_id", def.id());
        // tag may be null; the serial placeholders are then empty.
        ph.put("serial", tag == null ? "" : tag.serial());
        ph.put("serial_short", tag == null ? "" : tag.shortSerial());
        ph.put("money", EconomyHook.format(def.money()));
        ph.put("world", player.getWorld().getName());
        return ph;
    }
}
