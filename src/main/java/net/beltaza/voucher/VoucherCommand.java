/*
 * Routes the voucher command's subcommands to private handlers. Each handler checks a plugin
 * permission, validates its arguments and then calls the plugin to open the admin menu, list,
 * give, create, delete or reload voucher definitions. Replies go through plugin message keys with
 * placeholder maps; only list formats its entries itself from a raw config string. Giving resolves
 * recipients and an amount first, then hand() gives per player, notifies each receiver and sums
 * the results into one summary for the sender. Tab completion builds an option pool gated by the
 * same permissions and filters it by the typed prefix.
 */
package net.beltaza.voucher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.beltaza.voucher.lib.platform.Players;
import net.beltaza.voucher.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** Handles the voucher command and its tab completion. */
public final class VoucherCommand implements CommandExecutor, TabCompleter {

    private final VoucherPlugin plugin;

    public VoucherCommand(VoucherPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Always returns true, so the platform never prints the command's own usage line; a missing or
     * unknown subcommand gets the "usage" message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            plugin.message(sender, "usage");
            return true;
        }
        // Matching is case-insensitive, so "GIVE" and "give" reach the same handler; "menu" and
        // "remove" are aliases that are not offered in tab completion.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "admin", "menu" -> admin(sender);
            case "list" -> list(sender);
            case "give" -> give(sender, args);
            case "create" -> create(sender, args);
            case "delete", "remove" -> delete(sender, args);
            case "reload" -> reload(sender);
            default -> plugin.message(sender, "usage");
        }
        return true;
    }

    // --- /voucher [admin] ------------------------------------------------------------

    private void admin(CommandSender sender) {
        if (!plugin.allowed(sender, plugin.menuPermission())) {
            plugin.denied(sender);
            return;
        }
        if (sender instanceof Player player) {
            plugin.openAdmin(player);
        } else {
            plugin.message(sender, "players-only");
        }
    }

    // --- /voucher list ---------------------------------------------------------------

    private void list(CommandSender sender) {
        if (!plugin.allowed(sender, plugin.menuPermission())) {
            plugin.denied(sender);
            return;
        }
        if (plugin.vouchers().isEmpty()) {
            plugin.message(sender, "list-empty");
            return;
        }
        plugin.message(sender, "list-header", Map.of("count", String.valueOf(plugin.vouchers().size())));
        // Entries are built from the raw config string rather than through plugin.message, so an
        // empty or missing list-entry prints only the header.
        String entry = plugin.config().yaml().getString("messages.list-entry", "");
        if (entry == null || entry.isEmpty()) return;
        for (VoucherDef def : plugin.vouchers()) {
            // Each entry fills voucher, voucher_id and state, where state is the state-on or
            // state-off text chosen by whether the definition is enabled.
            sender.sendMessage(Text.chat(Text.apply(entry, Map.of(
                    "voucher", def.displayName(),
                    "voucher_id", def.id(),
                    "state", plugin.config().yaml().getString(
                            def.enabled() ? "messages.state-on" : "messages.state-off", "")))));
        }
    }

    // --- /voucher reload -------------------------------------------------------------

    private void reload(CommandSender sender) {
        if (!plugin.allowed(sender, plugin.reloadPermission())) {
            plugin.denied(sender);
            return;
        }
        // The reload result is the number of loaded vouchers, shown to the sender as the vouchers
        // placeholder.
        int count = plugin.reload();
        if (sender instanceof Player player) plugin.playSound(player, "reload");
        plugin.message(sender, "reloaded", Map.of("vouchers", String.valueOf(count)));
    }

    // --- /voucher give <player> <voucher> [amount] -----------------------------------

    private void give(CommandSender sender, String[] args) {
        if (!plugin.allowed(sender, plugin.givePermission())) {
            plugin.denied(sender);
            return;
        }
        if (args.length < 2) {
            plugin.message(sender, "usage");
            return;
        }

        // Shortcut: `/voucher give <voucher>` hands it to the sender.
        VoucherDef direct = plugin.voucher(args[1]);
        // A lone argument that names a voucher wins over a player with the same name; with a third
        // argument the same word is treated as a player again.
        if (direct != null && args.length == 2) {
            if (sender instanceof Player player) {
                hand(sender, List.of(player), direct, 1);
            } else {
                plugin.message(sender, "players-only");
            }
            return;
        }

        // Resolve the recipients.
        List<Player> recipients = new ArrayList<>();
        // "*" or "all" takes everyone online at this moment; with nobody online the list stays
        // empty and hand() reports that nothing was given.
        if (args[1].equals("*") || args[1].equalsIgnoreCase("all")) {
            recipients.addAll(Bukkit.getOnlinePlayers());
        } else {
            // Only an exact, online player name resolves; partial names are not matched.
            Player target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                plugin.message(sender, "player-not-found", Map.of("player", args[1]));
                return;
            }
            recipients.add(target);
        }

        // Recipients are resolved before the voucher argument is checked, so an unknown player is
        // reported even when the voucher id is also missing.
        if (args.length < 3) {
            plugin.message(sender, "usage");
            return;
        }
        VoucherDef voucher = plugin.voucher(args[2]);
        if (voucher == null) {
            plugin.message(sender, "voucher-not-found", Map.of("voucher_id", args[2]));
            return;
        }

        // The amount defaults to 1 and must parse to 1..64 inclusive: "16" passes, while "0", "65"
        // and "abc" all produce invalid-amount with the raw text.
        int amount = 1;
        if (args.length > 3) {
            try {
                amount = Integer.parseInt(args[3]);
            } catch (NumberFormatException ex) {
                plugin.message(sender, "invalid-amount", Map.of("amount", args[3]));
                return;
            }
            if (amount < 1 || amount > 64) {
                plugin.message(sender, "invalid-amount", Map.of("amount", args[3]));
                return;
            }
        }
        hand(sender, recipients, voucher, amount);
    }

    /**
     * Gives the voucher to each recipient through plugin.give, which returns how many were
     * actually granted; players who got nothing receive no sound or message, and total adds up the
     * grants for the sender's summary.
     */
    private void hand(CommandSender sender, List<Player> recipients, VoucherDef voucher, int amount) {
        int total = 0;
        for (Player player : recipients) {
            int granted = plugin.give(player, voucher, amount);
            total += granted;
            if (granted <= 0) continue;
            plugin.playSound(player, "given");
            plugin.message(player, "voucher-received", Map.of(
                    "voucher", voucher.displayName(),
                    "voucher_id", voucher.id(),
                    "amount", String.valueOf(granted)));
        }
        // When no recipient received anything, the sender gets the voucher-not-found message for
        // this voucher and no summary.
        if (total <= 0) {
            plugin.message(sender, "voucher-not-found", Map.of("voucher_id", voucher.id()));
            return;
        }
        // A sender who gave only to themselves already got the "received" message.
        if (recipients.size() == 1 && recipients.get(0).equals(sender)) return;
        // With one recipient the player placeholder is that player's name; with several it is the
        // recipient count, e.g. three players given 2 each gives player "3" and amount "6".
        plugin.message(sender, "voucher-given", Map.of(
                "voucher", voucher.displayName(),
                "voucher_id", voucher.id(),
                "amount", String.valueOf(total),
                "player", recipients.size() == 1 ? recipients.get(0).getName() : String.valueOf(recipients.size())));
    }

    // --- /voucher create <id> --------------------------------------------------------

    private void create(CommandSender sender, String[] args) {
        if (!plugin.allowed(sender, plugin.editPermission())) {
            plugin.denied(sender);
            return;
        }
        if (!(sender instanceof Player player)) {
            plugin.message(sender, "players-only");
            return;
        }
        if (args.length < 2) {
            plugin.message(sender, "usage");
            return;
        }

        // The draft validates the id itself; id() returns false for an id it rejects, and the
        // stored form it keeps is what the duplicate check and messages use.
        Draft draft = Draft.blank();
        if (!draft.id(args[1])) {
            plugin.message(sender, "invalid-id");
            return;
        }
        if (plugin.voucher(draft.id()) != null) {
            plugin.message(sender, "voucher-exists", Map.of("voucher_id", draft.id()));
            return;
        }
        // The definition's item is taken from the player's main hand; capture fails, for example,
        // when nothing usable is held.
        if (!draft.capture(plugin.tags(), player.getInventory().getItemInMainHand())) {
            plugin.message(sender, "editor-no-item");
            return;
        }
        // A new voucher starts with its id as display name, and save() writes it through the
        // plugin.
        draft.displayName(draft.id());
        draft.save(plugin);
        plugin.playSound(player, "saved");
        plugin.message(sender, "voucher-created", Map.of("voucher_id", draft.id()));
    }

    // --- /voucher delete <id> --------------------------------------------------------

    private void delete(CommandSender sender, String[] args) {
        if (!plugin.allowed(sender, plugin.editPermission())) {
            plugin.denied(sender);
            return;
        }
        if (args.length < 2) {
            plugin.message(sender, "usage");
            return;
        }
        VoucherDef def = plugin.voucher(args[1]);
        if (def == null) {
            plugin.message(sender, "voucher-not-found", Map.of("voucher_id", args[1]));
            return;
        }
        // Deletion uses the definition's own id rather than the typed argument, so the stored id
        // is what gets removed and reported.
        plugin.deleteVoucher(def.id());
        if (sender instanceof Player player) plugin.playSound(player, "delete");
        plugin.message(sender, "voucher-deleted", Map.of("voucher_id", def.id()));
    }

    // --- tab completion --------------------------------------------------------------

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is permission-filtered; later positions are offered regardless,
        // since the handlers check permissions again on execution.
        List<String> pool = new ArrayList<>();
        if (args.length == 1) {
            if (plugin.allowed(sender, plugin.menuPermission())) {
                pool.add("admin");
                pool.add("list");
            }
            if (plugin.allowed(sender, plugin.givePermission())) pool.add("give");
            if (plugin.allowed(sender, plugin.editPermission())) {
                pool.add("create");
                pool.add("delete");
            }
            if (plugin.allowed(sender, plugin.reloadPermission())) pool.add("reload");
        } else if (args[0].equalsIgnoreCase("give")) {
            switch (args.length) {
                case 2 -> {
                    // The second give argument may be a voucher id (the self-give shortcut), "*"
                    // or a visible player name, so all three are offered; "all" is accepted but
                    // not suggested.
                    pool.addAll(ids());
                    pool.add("*");
                    pool.addAll(visible(sender));
                }
                case 3 -> pool.addAll(ids());
                // The amount position offers fixed sample values inside the accepted 1..64 range.
                case 4 -> pool.addAll(List.of("1", "4", "16"));
                default -> {
                    return Collections.emptyList();
                }
            }
        } else if (args[0].equalsIgnoreCase("delete") && args.length == 2) {
            pool.addAll(ids());
        } else {
            return Collections.emptyList();
        }

        // Options are kept when they start with the last typed word, ignoring case: typing "Gi" at
        // the first position yields "give".
        String typed = args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String option : pool) {
            if (option.toLowerCase(Locale.ROOT).startsWith(typed)) result.add(option);
        }
        return result;
    }

    /**
     * Collects the ids of every loaded definition in the plugin's order.
     */
    private List<String> ids() {
        List<String> result = new ArrayList<>();
        for (VoucherDef def : plugin.vouchers()) result.add(def.id());
        return result;
    }

    /** Names of the players visible to this sender. */
    private List<String> visible(CommandSender sender) {
        return Players.visibleNames(sender);
    }
}
