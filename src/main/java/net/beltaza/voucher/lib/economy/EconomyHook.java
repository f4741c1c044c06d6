package net.beltaza.voucher.lib.economy;

import java.util.Locale;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

/** Vault's economy, when there is one. */
public final class EconomyHook {

    /** The economy's answer to a deposit. */
    public record Booking(boolean refused, String reason) { }

    private final Plugin plugin;
    private Economy economy;

    public EconomyHook(Plugin plugin) {
        this.plugin = plugin;
    }

    /** Finds Vault's economy through the services manager when Vault is installed. */
    public void hook() {
        economy = null;
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) return;
        RegisteredServiceProvider<Economy> provider = plugin.getServer().getServicesManager().getRegistration(Economy.class);
        if (provider != null) economy = provider.getProvider();
    }

    public boolean available() {
        return economy != null;
    }

    /** The amount as messages show it: whole amounts without decimals, others with two. */
    public static String format(double amount) {
        return String.format(Locale.ROOT, amount == Math.rint(amount) ? "%.0f" : "%.2f", amount);
    }

    /** Deposits the amount for the player. */
    public Booking credit(Player player, double amount) {
        EconomyResponse response = economy.depositPlayer(player, amount);
        return new Booking(!response.transactionSuccess(), response.errorMessage == null ? "" : response.errorMessage);
    }
}
