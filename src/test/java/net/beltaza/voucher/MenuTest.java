/*
 * Drives the admin, editor and confirm menus as Alex, who joins before each test with the second
 * argument true; Bob, joined with false, is refused the admin menu. The helpers click, say and
 * menu work the same way: clear the transcript, act, run one tick, and return the output. menu
 * keeps only the lines of the open menu, so an empty list means no menu is open. The tests cover
 * paging, sorting, chat search, giving and editing from the list, building, renaming and deleting
 * vouchers in the editor, the chat-prompt timeout, the confirm delay, which menus a reload closes,
 * and that clicks and drags move no item.
 */
package net.beltaza.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MenuTest extends HostTest {

    @BeforeEach
    void alex() {
        host.join("Alex", true);
    }

    private List<String> click(int slot, boolean shift) {
        host.clearTranscript();
        host.click("Alex", slot, shift);
        host.tick();
        return host.transcript();
    }

    private List<String> click(int slot) {
        return click(slot, false);
    }

    private List<String> say(String text) {
        host.clearTranscript();
        host.chat("Alex", text);
        host.tick();
        return host.transcript();
    }

    /**
     * Lines for the open inventory start with "menu <slot>".
     */
    private List<String> menu() {
        return host.inv("Alex").stream().filter(line -> line.startsWith("menu ")).toList();
    }

    private YamlConfiguration saved() {
        return YamlConfiguration.loadConfiguration(data("vouchers.yml"));
    }

    @Test
    void adminMenuPagesSortsSearchesGivesAndEdits() throws Exception {
        StringBuilder yaml = new StringBuilder();
        // Two-digit numbers keep text order equal to number order. The list shows 36 per page, so
        // 40 entries give 2 pages, and page 2 starts with V46.
        for (int i = 10; i < 50; i++) {
            yaml.append("  v").append(i).append(": {name: V").append(i).append(", item: {material: PAPER}}\n");
        }
        vouchers(yaml.toString());
        assertSaid(run("Alex", "voucher admin"), "[Alex opens] Vouchers (1/2)");
        assertSaid(menu(), "menu 0 PAPER x1 name=\"V10\"");
        assertSaid(menu(), "menu 53 ARROW x1 name=\"Next page\"");
        // Page 1 has no back arrow in slot 45, so a click there opens nothing. Page 2 likewise has
        // no next arrow in slot 53.
        assertNotSaid(menu(), "menu 45 ");
        assertNotSaid(click(45), "opens");
        assertSaid(click(53), "[Alex opens] Vouchers (2/2)");
        assertSaid(menu(), "menu 0 PAPER x1 name=\"V46\"");
        assertSaid(menu(), "menu 45 ARROW");
        assertNotSaid(menu(), "menu 53 ");
        assertNotSaid(click(53), "opens");
        assertSaid(click(45), "Vouchers (1/2)");

        // Slot 47 switches the sort to Z-A, so V49 leads.
        click(47);
        assertSaid(menu(), "menu 0 PAPER x1 name=\"V49\"");
        assertSaid(menu(), "Sort: Z-A");
        // Slot 48 closes the menu to wait for the search in chat.
        assertSaid(click(48), "Type your search in chat");
        assertEquals(List.of(), menu());
        // The answer is taken by the prompt and not shown as Alex's chat. "v2" matches v20 to v29,
        // which is ten entries on one page, so Z-A puts V29 first and leaves slot 10 empty.
        List<String> out = say("v2");
        assertNotSaid(out, "<Alex>");
        assertSaid(out, "Vouchers (1/1)");
        assertSaid(menu(), "menu 0 PAPER x1 name=\"V29\"");
        assertNotSaid(menu(), "menu 10 PAPER");
        click(48);
        // Cancelling clears the search, so all 40 entries return in Z-A order; slot 35, the last
        // of page 1, holds V14.
        say("cancel");
        assertSaid(menu(), "menu 35 PAPER x1 name=\"V14\"");

        // A shift-click gives the voucher to the clicker, while a plain click opens the editor.
        assertSaid(click(0, true), "You received 1x v49.");
        assertEquals(1, host.inv("Alex").stream().filter(line -> line.contains("voucher=v49")).count());
        assertSaid(click(0), "Editor: edit voucher");
        // Editor slot 24 goes back to the list, slot 50 of the list reloads and reopens it, and
        // slot 49 closes it.
        assertSaid(click(24), "Vouchers (1/2)");
        List<String> reload = click(50);
        assertSaid(reload, "Reloaded, 40 voucher(s) loaded.");
        assertSaid(reload, "Vouchers (1/2)");
        click(49);
        assertEquals(List.of(), menu());

        host.join("Bob", false);
        assertSaid(run("Bob", "voucher admin"), "You are not allowed to do that.");
        assertNotSaid(host.transcript(), "opens");
    }

    @Test
    void editorCreatesAVoucherWhollyInTheMenu() {
        // The diamonds in Alex's inventory are what editor slot 13 takes as the voucher's item.
        host.item("Alex", Material.DIAMOND, 3);
        run("Alex", "voucher admin");
        assertSaid(click(51), "Editor: new voucher");
        // Editor slots used here: 11 id, 12 name, 13 item, 14 add a command (shift: clear), 15
        // lore, 20 save.
        click(11);
        say("gem");
        click(12);
        say("&bGem");
        assertSaid(click(13), "Item taken: DIAMOND");
        for (String command : new String[] {"say a", "say b"}) {
            click(14);
            say(command);
        }
        assertSaid(menu(), "menu 14 COMMAND_BLOCK x1 name=\"Commands (2)\" lore=[say a, say b,");
        assertSaid(click(14, true), "Commands cleared.");
        click(15);
        // The lore is split on ";" and trimmed, giving one and two; the saved item adds
        // "Right-click to redeem." below it.
        say("one; two");
        assertSaid(click(20), "Voucher gem saved.");
        assertSaid(menu(), "menu 2 DIAMOND x1 lore=[one, two, Right-click to redeem.]");
        // The shift-click on slot 14 emptied the command list, so an empty list is saved.
        assertEquals(List.of(), saved().getStringList("vouchers.gem.rewards.commands"));
        assertSaid(run("Alex", "voucher list"), "Gem (gem) on");
    }

    @Test
    void editorRenamesRejectsBadIdsDeletesOnTheSecondClickAndCancels() {
        run("Alex", "voucher admin");
        // Slot 2 of the shipped list is starter.
        assertSaid(click(2), "Editor: edit voucher");
        click(11);
        // The bad id is rejected and the draft keeps starter.
        assertSaid(say("Bad Id!"), "An id is 1-32 characters");
        assertSaid(menu(), "name=\"Id: starter\"");
        click(11);
        say("cash");
        // Taking an existing id is refused at save, and cash keeps its money of 500.
        assertSaid(click(20), "The voucher cash already exists.");
        assertEquals(500, saved().getInt("vouchers.cash.rewards.money"));
        click(11);
        say("kit");
        // The rename moves the section: starter is removed and kit keeps its money of 100.
        assertSaid(click(20), "Voucher kit updated.");
        assertNull(saved().get("vouchers.starter"));
        assertEquals(100, saved().getInt("vouchers.kit.rewards.money"));

        click(2);
        // Deleting takes two clicks on slot 22; the first turns the button into red concrete.
        assertSaid(click(22), "Click again to delete kit.");
        assertSaid(menu(), "menu 22 RED_CONCRETE x1 name=\"Click again to delete\"");
        // A click on another slot in between disarms the delete, so the next click on 22 only arms
        // it again.
        click(13);
        assertNotSaid(click(22), "deleted");
        assertSaid(click(22), "Voucher kit deleted.");
        assertNull(saved().get("vouchers.kit"));

        // Slot 0 opens cash; the new id cash2 is dropped because slot 24 leaves without saving.
        click(0);
        click(11);
        say("cash2");
        assertSaid(click(24), "Vouchers (1/1)");
        assertTrue(saved().isConfigurationSection("vouchers.cash"));
        assertNull(saved().get("vouchers.cash2"));
    }

    @Test
    void aLateChatAnswerGoesToChat() throws Exception {
        Files.writeString(data("settings.yml").toPath(),
                Files.readString(data("settings.yml").toPath()).replace("timeout-seconds: 60", "timeout-seconds: 1"));
        run(null, "voucher reload");
        run("Alex", "voucher admin");
        click(51);
        click(11);
        host.waitSeconds(5.1);
        List<String> out = say("late");
        assertSaid(out, "<Alex> late");
        assertNotSaid(out, "opens");
    }

    @Test
    void confirmMenuRedeemsAfterTheDelayOrKeepsTheVoucher() {
        run(null, "voucher give Alex vip");
        assertSaid(use("Alex"), "[Alex opens] Redeem VIP Rank?");
        // Slot 13 shows the voucher itself: its inventory line minus the leading "0 ".
        assertSaid(menu(), "menu 13 " + host.inv("Alex").get(0).substring(2));
        // A click on slot 11 right after the menu opens is ignored; 0.4 seconds later the same
        // click redeems and the voucher leaves the inventory.
        assertNotSaid(click(11), "redeemed");
        host.waitSeconds(0.4);
        assertSaid(click(11), "You redeemed VIP Rank.");
        assertNotSaid(host.inv("Alex"), "voucher=vip");

        run(null, "voucher give Alex cash");
        use("Alex");
        // Slot 15 declines: the menu closes and the voucher stays.
        assertSaid(click(15), "You kept Cash Cheque.");
        assertEquals(List.of(), menu());
        assertSaid(host.inv("Alex"), "voucher=cash");
    }

    @Test
    void reloadClosesOnlyThisPluginsMenus() {
        host.join("Bob", false);
        // Bob's chest is a plain inventory, so the reload must close Alex's admin menu and leave
        // Bob's chest open.
        Inventory chest = Bukkit.createInventory(null, 9, "Chest");
        chest.setItem(0, new ItemStack(Material.STONE));
        host.player("Bob").openInventory(chest);
        run("Alex", "voucher admin");
        run(null, "voucher reload");
        assertEquals(List.of(), menu());
        assertSaid(host.inv("Bob"), "menu 0 STONE");
    }

    @Test
    void clicksAndDragsInTheMenuMoveNoItemAndEmptySlotsDoNothing() {
        host.item("Alex", Material.DIAMOND, 3);
        run("Alex", "voucher admin");
        List<String> before = host.inv("Alex");
        // Slots 20 and 36 are empty in the shipped list, and 81 lies past the 54-slot top in
        // Alex's own inventory. Each click yields no more than sound lines and moves no item.
        for (int slot : new int[] {20, 36, 81}) {
            assertTrue(click(slot).stream().allMatch(line -> line.contains("sound")));
        }
        assertEquals(before, host.inv("Alex"));
        // A drag over menu slot 0 must come back cancelled.
        InventoryDragEvent drag = new InventoryDragEvent(host.player("Alex").getOpenInventory(), Set.of(0));
        host.server().getPluginManager().callEvent(drag);
        assertTrue(drag.isCancelled());
    }
}
