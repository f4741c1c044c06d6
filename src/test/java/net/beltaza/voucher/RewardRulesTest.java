/*
 * Checks that LuckPerms command labels, with or without a slash, get %player% turned into %uuid%
 * in user commands while other commands stay as written. It also checks that a reward item with an
 * unknown material is logged and skipped while the other rewards still load and pay out.
 */
package net.beltaza.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.beltaza.voucher.lib.text.LuckPermsCommands;

import org.junit.jupiter.api.Test;

class RewardRulesTest extends HostTest {

    @Test
    void luckPermsCommandsNameThePlayerByUuidOthersStayAsTheyAre() {
        for (String label : List.of("lp", "luckperms", "perm", "perms", "permission", "permissions")) {
            assertEquals(label + " user %uuid% permission set x", LuckPermsCommands.useUuid(label + " user %player% permission set x"));
            assertEquals("/" + label + " user %uuid%", LuckPermsCommands.useUuid("/" + label + " user %player%"));
        }
        // lp only as a later word, lpx as a longer label, and perm after another command all stay
        // unchanged.
        for (String other : List.of("say lp %player%", "lpx user %player%", "/give %player% perm")) {
            assertEquals(other, LuckPermsCommands.useUuid(other));
        }
    }

    @Test
    void aRewardItemWithABadMaterialIsSkippedAndLoggedTheRestLoad() throws Exception {
        // NOPE is no Material, so only the bread reward survives loading.
        vouchers("  v: {confirm: false, item: {material: PAPER}, rewards: {items: {bad: {material: NOPE}, b: {material: BREAD}}}}\n");
        assertSaid(host.transcript(), "[WARNING] [SKVoucher] Skipped the item 'vouchers.v.rewards.items.bad'.");
        host.join("Alex", false);
        run(null, "voucher give Alex v");
        use("Alex");
        assertEquals(List.of("0 BREAD x1"), host.inv("Alex"));
    }
}
