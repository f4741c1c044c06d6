/* Stand-in for Vault's net.milkbowl.vault.economy.Economy: only what the plug-in calls. */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy plug-in's accounts. */
public interface Economy {

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    double getBalance(OfflinePlayer player);
}
