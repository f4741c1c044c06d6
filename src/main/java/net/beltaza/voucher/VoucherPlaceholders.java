/*
 * Exposes voucher figures to PlaceholderAPI under the skvoucher identifier. onRequest lowercases
 * the request and answers in three tiers: server-wide counts that need no player, per-player
 * ledger counts that also work for offline players, and details of the voucher held in an online
 * player's main hand. Unknown requests, a missing player and an offline player asking for held
 * details all yield an empty string.
 */
package net.beltaza.voucher;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** PlaceholderAPI expansion: {@code %skvoucher_...%}. */
final class VoucherPlaceholders extends PlaceholderExpansion {

    private final VoucherPlugin plugin;

    private VoucherPlaceholders(VoucherPlugin plugin) {
        this.plugin = plugin;
    }

    /** Registers the expansion; returns whether the registration took. */
    static boolean register(VoucherPlugin plugin) {
        // The constructor is private, so this is the only way to create and register the
        // expansion.
        return new VoucherPlaceholders(plugin).register();
    }

    @Override
    public String getIdentifier() {
        return "skvoucher";
    }

    @Override
    public String getAuthor() {
        return "Example Dev";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String raw) {
        // The whole request is lowercased, so ids in redeemed_<id> reach the ledger in lower case:
        // "%skvoucher_redeemed_VIP%" asks for "vip".
        String request = raw.toLowerCase(Locale.ROOT);

        // Server-wide, so usable with no player at all.
        switch (request) {
            // Checked before the per-player prefixes, so the exact request "redeemed" is the
            // server total and never reaches the redeemed_ branch.
            case "vouchers" -> {
                return String.valueOf(plugin.vouchers().size());
            }
            case "redeemed" -> {
                return String.valueOf(plugin.ledger().redeemedTotal());
            }
            case "players" -> {
                return String.valueOf(plugin.ledger().knownPlayers());
            }
            default -> {
            }
        }

        // Per-player and held-item requests need a player; without one they answer "".
        if (player == null) return "";

        // Per-player, from the ledger, so they work offline as well.
        if (request.startsWith("redeemed_")) {
            String voucherId = request.substring("redeemed_".length());
            return String.valueOf(plugin.ledger().count(player.getUniqueId(), voucherId));
        }
        if (request.equals("my_redeemed")) {
            return String.valueOf(plugin.ledger().totalOf(player.getUniqueId()));
        }

        // Everything else describes the voucher in the player's main hand, and so does not
        // exist once the player is offline.
        if (!(player instanceof Player online)) return "";

        // Everything below reads the main-hand item; def stays null when the held tag names a
        // voucher that is no longer loaded, and held_name then gives "".
        ItemStack held = online.getInventory().getItemInMainHand();
        VoucherTag tag = plugin.tags().read(held);
        VoucherDef def = tag == null ? null : plugin.voucher(tag.id());
        return switch (request) {
            case "is_voucher" -> String.valueOf(tag != null);
            case "held" -> tag == null ? "" : tag.id();
            case "held_name" -> def == null ? "" : def.plainName();
            case "held_serial" -> tag == null ? "" : tag.serial();
            case "held_serial_short" -> tag == null ? "" : tag.shortSerial();
            // Both time answers read the tag against the current clock, so the values change
            // between requests.
            case "held_time" -> tag == null ? "" : plugin.time().format(tag.secondsLeft(System.currentTimeMillis()));
            case "held_expired" -> tag == null ? "" : String.valueOf(tag.expired(System.currentTimeMillis()));
            default -> "";
        };
    }
}
