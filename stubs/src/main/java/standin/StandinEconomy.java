/* Stand-in for an economy plug-in behind Vault: balances in memory, with an optional cap. */
package standin;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

/** In-memory accounts by UUID; a deposit past the cap or of a negative amount is refused. */
public final class StandinEconomy implements Economy {

    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();
    private volatile double cap;

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    /** The highest balance a deposit may reach; 0, less or NaN: no cap (the start state). */
    public void setCap(double cap) {
        this.cap = cap;
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        String refusal = amount < 0 ? "cannot deposit a negative amount"
                : cap > 0 && balance + amount > cap ? String.format(Locale.ROOT, "balance cap of %.2f reached", cap) : null;
        if (refusal != null) return new EconomyResponse(0, balance, ResponseType.FAILURE, refusal);
        balances.put(player.getUniqueId(), balance + amount);
        return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
    }
}
