/*
 * Tests the ledger of redeemed serials and per-player records. The first test redeems through the
 * server, edits ledger.yml and settings.yml while stopped, and checks after a restart that
 * serials, max-per-player limits and cooldowns still hold and that a row older than
 * forget-after-days is dropped. The second drives Ledger directly with an in-memory Storage whose
 * first write throws, and checks that the write retried at shutdown does not overwrite a newer
 * row.
 */
package net.beltaza.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.beltaza.voucher.lib.storage.Storage;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LedgerTest extends HostTest {

    @Test
    void redeemedSerialsLimitsAndCooldownsOutliveARestartAndOldRowsAreForgotten() throws Exception {
        vouchers("""
                  a: {confirm: false, item: {material: PAPER}}
                  one: {confirm: false, max-per-player: 1, item: {material: PAPER}}
                  cd: {confirm: false, cooldown: 1h, item: {material: PAPER}}
                """);
        host.join("Alex", false);
        run(null, "voucher give Alex a");
        // The copy read from slot 1 after host.dupe is refused after the restart as already
        // redeemed, so it carries the serial of the voucher redeemed next.
        host.dupe("Alex");
        ItemStack copy = host.player("Alex").getInventory().getItem(1);
        use("Alex");
        for (String id : new String[] {"one", "cd"}) {
            // Clearing first puts each new voucher in the held slot 0.
            host.player("Alex").getInventory().clear();
            run(null, "voucher give Alex " + id);
            assertSaid(use("Alex"), "You redeemed " + id);
        }
        host.stop();
        YamlConfiguration ledger = YamlConfiguration.loadConfiguration(data("ledger.yml"));
        // A hand-written row with a tiny time value, so the 30-day limit set below makes the
        // restart forget it.
        ledger.set("redeemed.old", Map.of("voucher", "a", "time", "1000"));
        ledger.save(data("ledger.yml"));
        Path settings = data("settings.yml").toPath();
        Files.writeString(settings, Files.readString(settings).replace("forget-after-days: 0", "forget-after-days: 30"));

        restart();
        // 3 serials are a, one and cd; 1 row is the old one; the only player record is Alex's.
        assertSaid(host.transcript(), "Voucher ledger: 3 serial(s) redeemed, 1 forgotten by age, 1 player record(s).");
        host.join("Alex", false);
        host.player("Alex").getInventory().setItem(0, copy);
        assertSaid(use("Alex"), "was already redeemed.");
        // cd has a one-hour cooldown and only seconds have passed, so the remaining time reads 59m
        // and some 50-odd seconds.
        for (String[] refusal : new String[][] {{"one", "the most times allowed (1)"}, {"cd", "again in 59m 5"}}) {
            host.player("Alex").getInventory().clear();
            run(null, "voucher give Alex " + refusal[0]);
            assertSaid(use("Alex"), refusal[1]);
        }
        host.stop();
        String file = Files.readString(data("ledger.yml").toPath());
        assertFalse(file.contains("old:"), file);
        // After the second stop only the three real serials are left under redeemed.
        assertEquals(3, YamlConfiguration.loadConfiguration(data("ledger.yml")).getConfigurationSection("redeemed").getKeys(false).size());
    }

    @Test
    void aWriteRetriedAtShutdownDoesNotRollBackALaterOne() {
        // Holds each row the fake storage accepted, keyed as namespace/key.
        Map<String, Map<String, String>> rows = new HashMap<>();
        // A one-element array, so the anonymous Storage can flip the flag.
        boolean[] failed = {false};
        Storage storage = new Storage() {
            @Override public Map<String, Map<String, String>> readAll(String namespace) { return Map.of(); }
            @Override public void write(String namespace, String key, Map<String, String> fields) {
                if (!failed[0]) {
                    failed[0] = true;
                    throw new IllegalStateException("busy");
                }
                rows.put(namespace + "/" + key, fields);
            }
            @Override public void delete(String namespace, String key) { }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Ledger ledger = new Ledger(plugin, storage, true, 0);
        UUID alex = UUID.randomUUID();
        // The first write triggered here throws busy; the writes for s2 go through, leaving the
        // player's count at 2.
        ledger.record("s1", "a", alex, "Alex", 1);
        ledger.record("s2", "a", alex, "Alex", 2);
        ledger.shutdown();
        // The shutdown retry of the failed s1 write must not replace the count 2 with the older 1.
        assertEquals("2", rows.get("players/" + alex).get("n_a"));
        // The s1 row still arrives, which shows the failed write was retried.
        assertEquals("1", rows.get("redeemed/s1").get("time"));
    }
}
