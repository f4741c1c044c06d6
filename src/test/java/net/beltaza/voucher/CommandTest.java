/*
 * Runs the /voucher command through the test host as the console (a null sender) or as joined
 * players, then checks the chat lines, inventories, files and tab completions that result. The
 * tests cover the listing, handing out vouchers with separate serials, creating and deleting
 * vouchers from the held item, reloading both files, and which completions each sender is offered.
 */
package net.beltaza.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class CommandTest extends HostTest {

    @Test
    void usageAndList() throws Exception {
        assertSaid(run(null, "voucher"), "/voucher create <id>");
        List<String> out = run(null, "voucher list");
        // The shipped voucher file holds four vouchers, and each line shows the display name, the
        // id and whether it is on.
        assertSaid(out, "[Voucher] 4 voucher(s):");
        assertSaid(out, " - Starter Kit (starter) on");
        assertSaid(out, " - Event Token (event) off");
        // Once vouchers("") has run, the list reports that there are none.
        vouchers("");
        assertSaid(run(null, "voucher list"), "There are no vouchers.");
    }

    @Test
    void giveHandsOutSerialledVouchers() {
        host.join("Alex", false);
        host.join("Bob", false);
        host.perm("Bob", "skvoucher.give", true);
        // With the give permission, Bob gets the voucher himself because no player is named.
        List<String> out = run("Bob", "voucher give starter");
        assertSaid(out, "[Bob] [Voucher] You received 1x Starter Kit.");
        assertSaid(out, "[Bob sound] ENTITY_ITEM_PICKUP");
        assertSaid(run(null, "voucher give Alex vip 2"), "[Voucher] Gave 2x VIP Rank to Alex.");
        out = run(null, "voucher give * cash");
        assertSaid(out, "[Alex] [Voucher] You received 1x Cash Cheque.");
        // The star gives one cheque to each online player, and the console reply counts the two
        // receivers.
        assertSaid(out, "[Voucher] Gave 2x Cash Cheque to 2.");

        List<String> inv = host.inv("Alex");
        // Two VIP vouchers and one cheque take three entries, because every voucher carries its
        // own serial and so none of them stack.
        assertEquals(3, inv.size());
        // The expiry line may read 6d 23h if a minute passes between issuing and rendering.
        assertTrue(inv.get(0).matches(".*name=\"VIP Rank\" lore=\\[Gives you the VIP rank., Expires in (7d 0h|6d 23h), #.*"), inv.get(0));
        assertTrue(inv.get(2).contains("lore=[Pays 500 coins., Right-click to redeem.]"), inv.get(2));
        List<String> serials = inv.stream().map(line -> line.replaceAll(".*serial=([^,]+),.*", "$1")).toList();
        assertEquals(3, Set.copyOf(serials).size());
        for (int i = 0; i < 2; i++) {
            // Only the VIP lore shows a serial: a hash sign followed by the first eight characters
            // of that voucher's serial in capitals.
            assertTrue(inv.get(i).contains("#" + serials.get(i).substring(0, 8).toUpperCase() + ", Right-click"), inv.get(i));
        }
        assertSaid(host.inv("Bob"), "tag={skvoucher:voucher=cash");

        for (String amount : new String[] {"0", "65", "x"}) {
            // Amounts must lie from 1 to 64, so 0 and 65 fail the range check and x fails parsing,
            // each with the same message.
            assertSaid(run(null, "voucher give Alex vip " + amount), "Invalid amount " + amount + ": use 1 to 64.");
        }
        assertSaid(run(null, "voucher give Carl vip"), "Player Carl is not online.");
        assertSaid(run(null, "voucher give Alex nope"), "There is no voucher nope.");
        assertSaid(run("Alex", "voucher give Alex vip"), "[Alex] [Voucher] You are not allowed to do that.");
        // None of the refused commands added anything to Alex's inventory.
        assertEquals(3, host.inv("Alex").size());
    }

    @Test
    void createAndDelete() throws Exception {
        host.join("Alex", true);
        host.item("Alex", Material.DIAMOND, 3);
        assertSaid(run("Alex", "voucher create gem"), "Voucher gem saved.");
        YamlConfiguration file = YamlConfiguration.loadConfiguration(data("vouchers.yml"));
        // A created voucher takes its id as its display name and stores the held item as
        // serialized item data.
        assertEquals("gem", file.getString("vouchers.gem.display-name"));
        assertFalse(file.getString("vouchers.gem.item-data", "").isEmpty());
        assertSaid(run(null, "voucher list"), " - gem (gem) on");

        assertSaid(run("Alex", "voucher create Bad-Id"), "An id is 1-32 characters");
        assertSaid(run("Alex", "voucher create vip"), "The voucher vip already exists.");
        host.hold("Alex", 5);
        assertSaid(run("Alex", "voucher create other"), "Hold the item to use in your main hand.");
        assertSaid(run(null, "voucher create other"), "Only players can do that.");
        // The four shipped vouchers plus gem, so none of the refused creates were saved.
        assertEquals(5, plugin.vouchers().size());

        assertSaid(run("Alex", "voucher delete gem"), "Voucher gem deleted.");
        assertFalse(Files.readString(data("vouchers.yml").toPath()).contains("gem:"));
        assertNotSaid(run(null, "voucher list"), "(gem)");
        assertSaid(run("Alex", "voucher delete gem"), "There is no voucher gem.");
    }

    @Test
    void reloadReadsTheFilesAgain() throws Exception {
        // The appended text is indented so that it lands inside the vouchers section of the
        // shipped file.
        Files.writeString(data("vouchers.yml").toPath(), "  extra:\n    display-name: Extra\n    item: {material: PAPER}\n    rewards: {money: 5}\n",
                StandardOpenOption.APPEND);
        Files.writeString(data("settings.yml").toPath(), "prefix: '(new) '\n", StandardOpenOption.APPEND);
        // The new prefix and the count of five show that reload read both files again.
        assertSaid(run(null, "voucher reload"), "(new) Reloaded, 5 voucher(s) loaded.");
        assertSaid(run(null, "voucher list"), " - Extra (extra) on");
    }

    @Test
    void tabCompletion() {
        host.join("Alex", true);
        host.join("Bob", false);
        host.join("Carl", false);
        // Carl is hidden from Alex only, so he is missing from Alex's give completions but offered
        // to the console.
        host.player("Alex").hidePlayer(plugin, host.player("Carl"));
        assertEquals(List.of(), host.tab("Bob", "voucher "));
        host.perm("Bob", "skvoucher.give", true);
        // Only the subcommands the sender has permission for are offered, and the order is fixed
        // rather than alphabetical.
        assertEquals(List.of("give"), host.tab("Bob", "voucher "));
        assertEquals(List.of("admin", "list", "give", "create", "delete", "reload"), host.tab("Alex", "voucher "));
        // Matching ignores case, so R completes to reload.
        assertEquals(List.of("reload"), host.tab(null, "voucher R"));
        // The second argument offers voucher ids first, then the star, then the visible players.
        assertEquals(List.of("starter", "vip", "cash", "event", "*", "Alex", "Bob"), host.tab("Alex", "voucher give "));
        assertEquals(List.of("cash", "Carl"), host.tab(null, "voucher give c"));
        assertEquals(List.of("vip"), host.tab("Alex", "voucher give Bob v"));
        // The amount completions are filtered by the typed prefix, so "1" keeps only 1 and 16.
        assertEquals(List.of("1", "16"), host.tab("Alex", "voucher give Bob vip 1"));
        assertEquals(List.of("event"), host.tab("Alex", "voucher delete e"));
    }
}
