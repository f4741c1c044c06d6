/*
 * Goes through each refusal: disabled voucher, missing permission, no room, blocked world,
 * expired, per-player limit, cooldown, failed payment, and copied serial. The refused helper notes
 * the inventory and the server-wide redeemed count, tries to redeem, checks the message, and then
 * checks that both are unchanged.
 */
package net.beltaza.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class RefusalTest extends HostTest {

    @Test
    void eachRefusalSaysWhyKeepsTheVoucherAndCountsNothing() throws Exception {
        vouchers("""
                  shut: {enabled: false, item: {material: PAPER}}
                  own: {permission: x.own, item: {material: PAPER}}
                  one: {confirm: false, max-per-player: 1, item: {material: PAPER}}
                  cd: {confirm: false, cooldown: 1h, item: {material: PAPER}}
                  big: {item: {material: PAPER}, rewards: {items: {s: {material: STONE, amount: 2400}}}}
                  old: {lifetime: 1s, item: {material: PAPER}}
                """);
        host.join("Alex", false);
        refused("shut", "shut is disabled right now.");
        // Without skvoucher.use even a voucher with no permission of its own is refused.
        host.perm("Alex", "skvoucher.use", false);
        refused("one", "You may not redeem one.");
        host.perm("Alex", "skvoucher.use", true);
        refused("own", "You may not redeem own.");
        // 2400 stone needs 38 stacks of 64, more than a 36-slot inventory holds (2304).
        refused("big", "Make room in your inventory first.");
        host.world("Alex", "world_nether");
        refused("one", "Vouchers cannot be redeemed in this world.");
        host.world("Alex", "world");
        give("old");
        // The lifetime is 1 second, so waiting 1.1 seconds expires the voucher.
        host.waitSeconds(1.1);
        refused("This old has expired.");
        for (String id : new String[] {"one", "cd"}) {
            give(id);
            assertSaid(use("Alex"), "You redeemed " + id);
        }
        refused("one", "You have redeemed one the most times allowed (1).");
        // Only seconds have passed of the one-hour cooldown, so 59m and 5x seconds remain.
        refused("cd", "You can redeem cd again in 59m 5");
    }

    @Test
    void aCopyIsRefusedAndARefusedPaymentGivesTheVoucherBack() throws Exception {
        vouchers("  pay: {confirm: false, item: {material: PAPER}, rewards: {money: 50}}\n");
        host.join("Alex", false);
        give("pay");
        // host.dupe leaves a copy with the same serial in slot 1.
        host.dupe("Alex");
        // A cap of 10 makes the deposit of 50 fail, so the voucher is kept and not marked
        // redeemed.
        host.economy().setCap(10);
        refused("The payment of 50 failed: balance cap of 10.00 reached. You keep the voucher.");
        // setCap(0) lets the deposit of 50 go through.
        host.economy().setCap(0);
        assertSaid(use("Alex"), "You redeemed pay.");
        assertEquals(50, host.economy().getBalance(host.player("Alex")));
        // The copy in slot 1 now carries a redeemed serial.
        host.hold("Alex", 1);
        refused("was already redeemed.");
    }

    /**
     * Clearing first puts the new voucher in the held slot 0.
     */
    private void give(String id) {
        host.player("Alex").getInventory().clear();
        run(null, "voucher give Alex " + id);
    }

    private void refused(String id, String message) {
        give(id);
        refused(message);
    }

    private void refused(String message) {
        List<String> inv = host.inv("Alex");
        // A null player reads the server-wide count.
        String count = host.papi(null, "%skvoucher_redeemed%");
        assertSaid(use("Alex"), message);
        assertEquals(inv, host.inv("Alex"));
        assertEquals(count, host.papi(null, "%skvoucher_redeemed%"));
    }
}
