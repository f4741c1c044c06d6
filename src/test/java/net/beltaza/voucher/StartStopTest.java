/*
 * Checks that the first start writes the five shipped YAML files, logs 4 vouchers and the Vault
 * economy, and answers a bare /voucher with usage. It also checks that stopping writes the
 * redemption to ledger.yml and that a restart picks up settings.yml as edited.
 */
package net.beltaza.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartStopTest extends HostTest {

    @Test
    void startWritesTheShippedFilesAndStopClosesTheLedger() throws Exception {
        for (String name : new String[] {"settings.yml", "vouchers.yml", "menu-admin.yml", "menu-confirm.yml", "menu-edit.yml"}) {
            assertTrue(data(name).isFile(), name);
        }
        assertSaid(host.transcript(), "[INFO] [SKVoucher] SKVoucher ready - 4 voucher(s), Vault economy found.");
        assertSaid(run(null, "voucher"), "/voucher give");

        host.join("Alex", false);
        run(null, "voucher give Alex starter");
        use("Alex");
        // The line is written before the stop, so the stop must leave settings.yml as edited for
        // the restart to read "(edited) ".
        Files.writeString(data("settings.yml").toPath(), "prefix: '(edited) '\n", java.nio.file.StandardOpenOption.APPEND);
        host.stop();
        // The starter redeemed above must reach ledger.yml by the time the server stops.
        assertTrue(Files.readString(data("ledger.yml").toPath()).contains("voucher: starter"));

        restart();
        assertEquals("(edited) ", plugin.config().yaml().getString("prefix"));
    }
}
