package net.beltaza.voucher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.beltaza.voucher.lib.storage.Storage;

import org.bukkit.plugin.Plugin;

/**
 * redeemed serials and per-player counters.
 *
 * <p>memory is authoritative: all checks run against the in-memory maps, storage
 * writes happen afterwards on a background thread. with remember-redeemed off,
 * redeemed serials are kept in memory only.
 */
public final class Ledger {

    /**
     * storage namespaces and field names; renaming any of them means load() no longer finds rows
     * written earlier.
     */
    private static final String NS_REDEEMED = "redeemed";
    private static final String NS_PLAYERS  = "players";
    private static final String F_VOUCHER = "voucher";
    private static final String F_PLAYER  = "player";
    private static final String F_NAME    = "name";
    private static final String F_TIME    = "time";


    private final Plugin plugin;
    private final Storage storage;

    private final boolean remember;
    private final long forgetAfterDays;

    /** serials that are already redeemed or currently being redeemed. */
    private final Set<String> claimed = ConcurrentHashMap.newKeySet();

    /** per-player counters. value map "n_<voucherId>" = count, "cd_<voucherId>" = last epoch ms. */
    private final Map<UUID, Map<String, String>> players = new ConcurrentHashMap<>();

    /** simple statistics. */
    private final AtomicInteger redeemedTotal = new AtomicInteger();

    /** single background thread for all storage writes. */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(
            r -> new Thread(r, "SKVoucher-Save"));


    /** entries whose write failed, keyed "namespace\0key"; retried in shutdown(). */
    private final Map<String, Map<String, String>> nachzuholen = new ConcurrentHashMap<>();

    public Ledger(Plugin plugin, Storage storage, boolean remember, long forgetAfterDays) {
        this.plugin = plugin;
        this.storage = storage;
        this.remember = remember;
        // negative values become 0, which load() treats as keep forever.
        this.forgetAfterDays = Math.max(0, forgetAfterDays);
    }

    /** reads everything from the storage, dropping redeemed entries older than forgetAfterDays. */
    public void load() {
        // load() replaces all state, so calling it again drops every claim and counter held in
        // memory.
        claimed.clear();
        players.clear();
        redeemedTotal.set(0);

        // cutoff in epoch ms, 0 disables the age check. example: 30 days gives now - 2 592 000
        // 000.
        long ablauf = forgetAfterDays <= 0 ? 0
                : System.currentTimeMillis() - forgetAfterDays * 86_400_000L;

        int vergessen = 0;
        // with remember off the redeemed rows are not read at all, so claimed starts empty and
        // every serial can be claimed again.
        if (remember) {
            for (Map.Entry<String, Map<String, String>> row : storage.readAll(NS_REDEEMED).entrySet()) {
                // older than the retention period: forget it
                if (ablauf > 0 && zahl(row.getValue().get(F_TIME)) < ablauf) {
                    // a row with a missing or non-numeric time reads as 0, so it is always dropped
                    // once a retention period is set. the delete runs on the calling thread.
                    storage.delete(NS_REDEEMED, row.getKey());
                    vergessen++;
                    continue;
                }
                claimed.add(row.getKey());
            }
        }
        // counts the serials kept after loading, not all-time redemptions; with remember off it
        // starts at 0.
        redeemedTotal.set(claimed.size());

        // player rows load whether or not remember is on, so limits and cooldowns survive a
        // restart even when serials do not.
        for (Map.Entry<String, Map<String, String>> row : storage.readAll(NS_PLAYERS).entrySet()) {
            try {
                // copied into a concurrent map like the ones record() creates, so later updates go
                // into a mutable concurrent map.
                players.put(UUID.fromString(row.getKey()), new ConcurrentHashMap<>(row.getValue()));
            } catch (IllegalArgumentException ignored) {
                // key is not a valid UUID - skipped
            }
        }

        if (remember) {
            plugin.getLogger().info("Voucher ledger: " + claimed.size() + " serial(s) redeemed"
                    + (vergessen > 0 ? ", " + vergessen + " forgotten by age" : "")
                    + ", " + players.size() + " player record(s).");
        } else {
            plugin.getLogger().warning("security.remember-redeemed is off: a voucher "
                    + "that was duplicated can be redeemed again after a restart. Only turn this off "
                    + "if you know why.");
        }
        // the deletes above become durable only after a flush; queueing it on the writer orders it
        // before later writes.
        if (vergessen > 0) writer.execute(this::flushNow);
    }

    /**
     * null, blank or non-numeric text reads as 0: a broken counter restarts at 0, a broken
     * timestamp means no cooldown.
     */
    private static long zahl(String s) {
        if (s == null || s.isEmpty()) return 0;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------- redeem ----------------------------------------------

    /**
     * marks the serial as redeemed, atomically. {@code false} means: the serial is
     * empty or was already claimed.
     */
    public boolean claim(String serial) {
        // the set's add is the atomic test-and-set: of two concurrent claims for one serial only
        // one returns true.
        return serial != null && !serial.isEmpty() && claimed.add(serial);
    }

    /** frees a claimed serial again. */
    public void release(String serial) {
        // touches memory only; a serial already written by record() stays in storage and is
        // claimed again by the next load().
        if (serial != null) claimed.remove(serial);
    }

    public boolean isRedeemed(String serial) {
        return serial != null && claimed.contains(serial);
    }

    /**
     * adds the redemption to the counters in memory, then writes snapshots to the
     * storage on the writer thread. failed writes are retried on shutdown.
     */
    public void record(String serial, String voucherId, UUID player, String name, long now) {
        // one call per successful redemption; the total is not tied to the claim itself.
        redeemedTotal.incrementAndGet();

        Map<String, String> eintrag = players.computeIfAbsent(player, k -> new ConcurrentHashMap<>());
        eintrag.put(F_NAME, name == null ? "" : name);
        // compute is atomic per key on the concurrent map, so concurrent increments are not lost.
        // example: absent gives "1", "4" gives "5".
        eintrag.compute("n_" + voucherId,
                (k, alt) -> String.valueOf(zahl(alt) + 1));
        eintrag.put("cd_" + voucherId, String.valueOf(now));
        // snapshot taken here so the writer stores this state even if the map changes before the
        // task runs.
        final Map<String, String> spieler = new LinkedHashMap<>(eintrag);

        final Map<String, String> eingelöst = new LinkedHashMap<>();
        eingelöst.put(F_VOUCHER, voucherId);
        eingelöst.put(F_PLAYER, player.toString());
        eingelöst.put(F_NAME, name == null ? "" : name);
        eingelöst.put(F_TIME, String.valueOf(now));

        // the single writer thread runs tasks in submission order, so snapshots reach storage in
        // the order they were taken.
        writer.execute(() -> {
            try {
                // with remember off only the player counters are persisted.
                if (remember) storage.write(NS_REDEEMED, serial, eingelöst);
                storage.write(NS_PLAYERS, player.toString(), spieler);
                // this snapshot is newer than one that failed before, so shutdown() must not
                // write that one over it.
                nachzuholen.remove(NS_PLAYERS + '\0' + player);
            } catch (RuntimeException e) {
                // retried in shutdown()
                nachzuholen.put(NS_PLAYERS + '\0' + player, spieler);
                // keys are namespace + '\0' + key; namespaces hold no '\0', so shutdown() can
                // split at the first one. a later failure for the same key replaces the earlier
                // snapshot.
                if (remember) nachzuholen.put(NS_REDEEMED + '\0' + serial, eingelöst);
                plugin.getLogger().log(java.util.logging.Level.SEVERE,
                        "Could not write the voucher ledger - retrying when the server stops", e);
            }
        });
    }

    // ---------------- limits ----------------------------------------------

    public int count(UUID player, String voucherId) {
        Map<String, String> eintrag = players.get(player);
        return eintrag == null ? 0 : (int) zahl(eintrag.get("n_" + voucherId));
    }

    public long last(UUID player, String voucherId) {
        Map<String, String> eintrag = players.get(player);
        // 0 means never redeemed or unreadable; callers treat 0 as no cooldown.
        return eintrag == null ? 0 : zahl(eintrag.get("cd_" + voucherId));
    }

    public int totalOf(UUID player) {
        Map<String, String> eintrag = players.get(player);
        if (eintrag == null) return 0;
        int summe = 0;
        for (Map.Entry<String, String> feld : eintrag.entrySet()) {
            // sums every "n_" counter across vouchers, skipping name and "cd_" fields. example:
            // n_a=2, n_b=3 gives 5.
            if (feld.getKey().startsWith("n_")) summe += (int) zahl(feld.getValue());
        }
        return summe;
    }

    // ---------------- info ----------------------------------------------

    public int redeemedTotal() { return redeemedTotal.get(); }

    public int knownPlayers() { return players.size(); }

    // ---------------- save ----------------------------------------------

    /** flushes the storage on the writer thread. */
    public void flush() {
        // queued behind pending writes, so it covers every record() submitted before it.
        writer.execute(this::flushNow);
    }

    private void flushNow() {
        try {
            storage.flush();
        } catch (RuntimeException e) {
            plugin.getLogger().log(java.util.logging.Level.SEVERE,
                    "Could not save the voucher ledger", e);
        }
    }

    /** waits for pending writes, retries failed entries and closes the storage. */
    public void shutdown() {
        // the executor takes no new tasks after this; later record() or flush() calls are rejected
        // by it.
        writer.shutdown();
        try {
            // waits at most 10 seconds; the retries and close() below run either way.
            if (!writer.awaitTermination(10, TimeUnit.SECONDS)) {
                plugin.getLogger().warning("Saving the voucher ledger did not finish within 10s.");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // each failed entry gets one more try on the calling thread; a second failure is logged
        // and the entry dropped.
        for (Map.Entry<String, Map<String, String>> offen : nachzuholen.entrySet()) {
            int trenner = offen.getKey().indexOf('\0');
            String namespace = offen.getKey().substring(0, trenner);
            String eintrag = offen.getKey().substring(trenner + 1);
            try {
                storage.write(namespace, eintrag, offen.getValue());
            } catch (RuntimeException e) {
                plugin.getLogger().log(java.util.logging.Level.SEVERE,
                        "Ledger entry " + namespace + "/" + eintrag + " is lost: " + e.getMessage(), e);
            }
        }
        // closed last, after the retries have used it.
        storage.close();
    }
}
