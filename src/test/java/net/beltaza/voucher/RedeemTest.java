/*
 * Redeems one voucher with every reward kind and checks that each lands once: bread in the
 * inventory, 12.5 money, two console commands, a private message, a broadcast that another player
 * sees, a chat confirmation, a level-up sound, and a redeemed count of 1. It also checks that
 * right-clicking a chest with the voucher, with the third argument false, leaves the inventory as
 * it was. With the argument true, the same click redeems.
 */
package net.beltaza.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class RedeemTest extends HostTest {

    @Test
    void redeemingHandsOutEverythingOnceAndAChestClickKeepsTheVoucher() throws Exception {
        vouchers("""
                  v:
                    confirm: false
                    item: {material: PAPER}
                    rewards:
                      items: {b: {material: BREAD, amount: 2}}
                      money: 12.5
                      commands: ["/lp user %player% parent add vip", "say %player% got %voucher_id%"]
                      messages: ["hi %player%, %money% coins"]
                      broadcast: "%player% used %voucher%"
                """);
        host.join("Alex", false);
        host.join("Bea", false);
        run(null, "voucher give Alex v");
        List<String> held = host.inv("Alex");
        host.use("Alex", Material.CHEST, false);
        host.tick();
        assertEquals(held, host.inv("Alex"));

        List<String> out = use("Alex");
        // The voucher is used up and its slot 0 now holds the two bread.
        assertEquals(List.of("0 BREAD x2"), host.inv("Alex"));
        assertEquals(12.5, host.economy().getBalance(host.player("Alex")));
        // The leading slash is dropped, and %player% in the LuckPerms command becomes the UUID,
        // while the say command keeps the name.
        assertSaid(out, "[console] lp user " + host.player("Alex").getUniqueId() + " parent add vip");
        assertSaid(out, "[console] say Alex got v");
        // %money% is shown with two decimals: 12.5 becomes 12.50.
        assertSaid(out, "[Alex] hi Alex, 12.50 coins");
        // The broadcast reaches Bea as well.
        assertSaid(out, "[Bea] Alex used v");
        assertSaid(out, "[Alex] [Voucher] You redeemed v.");
        assertSaid(out, "[Alex sound] ENTITY_PLAYER_LEVELUP");
        assertEquals("1", host.papi("Alex", "%skvoucher_redeemed_v%"));

        host.hold("Alex", 1);
        run(null, "voucher give Alex v");
        host.clearTranscript();
        host.use("Alex", Material.CHEST, true);
        assertSaid(host.transcript(), "You redeemed v.");
    }
}
