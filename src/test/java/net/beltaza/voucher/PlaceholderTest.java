/*
 * Checks the skvoucher placeholders once the expansion is hooked: server-wide counts of vouchers,
 * redemptions and players, per-voucher and per-player redeem counts, and the fields of the held
 * voucher. When the held slot has no voucher, every field is empty except is_voucher, which reads
 * false.
 */
package net.beltaza.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlaceholderTest extends HostTest {

    private static final String HELD = "%skvoucher_is_voucher%|%skvoucher_held%|%skvoucher_held_name%"
            + "|%skvoucher_held_serial%|%skvoucher_held_serial_short%|%skvoucher_held_time%|%skvoucher_held_expired%";

    @Test
    void placeholdersShowTheLedgerAndTheHeldVoucher() {
        assertSaid(host.transcript(), "PlaceholderAPI hooked");
        host.join("Alex", false);
        host.join("Bob", false);
        run(null, "voucher give Alex vip");
        run(null, "voucher give Alex starter 2");
        run(null, "voucher give Bob starter");
        // Alex redeems the two starters in slots 1 and 2 and keeps vip in slot 0; Bob redeems one
        // starter.
        for (int slot = 1; slot < 3; slot++) {
            host.hold("Alex", slot);
            use("Alex");
        }
        use("Bob");
        // 4 vouchers defined, 3 redeemed in all, 2 players, 2 of them starters, Alex's own 2, and
        // vip 0.
        assertEquals("4 3 2 2 2 0", host.papi("Alex", "%skvoucher_vouchers% %skvoucher_redeemed% %skvoucher_players% "
                + "%skvoucher_redeemed_starter% %skvoucher_my_redeemed% %skvoucher_redeemed_vip%"));
        assertEquals("1", host.papi("Bob", "%skvoucher_my_redeemed%"));

        host.hold("Alex", 0);
        String vip = host.inv("Alex").get(0);
        String held = host.papi("Alex", HELD);
        // The serial and its 8-character short form are cut from the item's inventory line. The
        // time left is read just under seven days after giving, so it may show 6d 23h or 7d 0h.
        assertTrue(held.matches("true\\|vip\\|VIP Rank\\|" + vip.replaceAll(".*serial=([^,]+),.*", "$1") + "\\|"
                + vip.replaceAll(".*#(\\w{8}).*", "$1") + "\\|(6d 23h|7d 0h)\\|false"), held);
        // Slot 8 is empty.
        host.hold("Alex", 8);
        assertEquals("false||||||", host.papi("Alex", HELD));
    }
}
