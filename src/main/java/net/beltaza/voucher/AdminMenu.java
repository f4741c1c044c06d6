/*
 * Shows the registered vouchers as a paged inventory, filtered by a search text and ordered by a
 * sort mode. Each instance is fixed: the constructor filters and sorts once, then clamps the page.
 * Paging, sorting, searching and reloading all open a new instance instead of changing this one. A
 * click on a configured action slot runs that action. A click on a content slot gives the voucher
 * on shift-click, or opens the editor otherwise. Sort and search are handed to the editor and
 * back, so the listing survives a round trip.
 */
package net.beltaza.voucher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.beltaza.voucher.lib.gui.Menu;
import net.beltaza.voucher.lib.gui.MenuConfig;
import net.beltaza.voucher.lib.platform.Scheduler;
import net.beltaza.voucher.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Die Gutschein-Uebersicht. Zu sehen sind alle registrierten Gutscheine, seitenweise, mit Suche und Sortierung.
 */
public final class AdminMenu extends Menu {

    private final VoucherPlugin plugin;
    private final MenuConfig config;
    private final List<Integer> slots;
    private final char contentSymbol;

    private final SortMode sort;
    private final String search;
    private final List<VoucherDef> shown;
    private final int page;

    public AdminMenu(VoucherPlugin plugin, Player viewer, int page, SortMode sort, String search) {
        super(viewer);
        this.plugin = plugin;
        this.config = plugin.adminMenuConfig();
        this.slots = plugin.adminContentSlots();
        this.contentSymbol = plugin.adminContentSymbol();
        this.sort = sort;
        this.search = search == null ? "" : search;
        // A null search was already turned into an empty string, so filter can lowercase it
        // without a check.
        this.shown = filter(plugin.vouchers(), this.search, sort);
        // Must run last, because clamp reads pageCount, which depends on slots and shown being
        // assigned above.
        this.page = clamp(page);
    }

    /**
     * An empty query keeps every voucher. Otherwise a voucher stays if the lowercased query occurs
     * in its id or in its lowercased plain name. The result is always a new list, sorted by the
     * mode's comparator.
     */
    private static List<VoucherDef> filter(List<VoucherDef> all, String needle, SortMode sort) {
        List<VoucherDef> out = new ArrayList<>();
        String query = needle.toLowerCase(Locale.ROOT);
        for (VoucherDef voucher : all) {
            if (!query.isEmpty()
                    && !voucher.id().contains(query)
                    && !voucher.plainName().toLowerCase(Locale.ROOT).contains(query)) continue;
            out.add(voucher);
        }
        out.sort(sort.comparator());
        return out;
    }

    /**
     * At least 1, so pageCount never divides by zero when no content slots are configured.
     */
    private int perPage() { return Math.max(1, slots.size()); }
    /**
     * Rounds up and never goes below 1, so an empty result still reads as page 1 of 1. For
     * example, 10 vouchers on 4 slots give ceil(2.5) = 3 pages.
     */
    private int pageCount() { return Math.max(1, (int) Math.ceil(shown.size() / (double) perPage())); }
    /**
     * Keeps the page within 0 to pageCount - 1. With 3 pages, a request for page 5 becomes 2 and a
     * request for -1 becomes 0.
     */
    private int clamp(int wanted) { return Math.max(0, Math.min(wanted, pageCount() - 1)); }

    @Override protected String title() { return Text.apply(config.title(), placeholders()); }
    @Override protected int rows() { return config.rows(); }

    private Map<String, String> placeholders() {
        Map<String, String> values = new HashMap<>();
        values.put("player", viewer.getName());
        values.put("page", String.valueOf(page + 1));
        values.put("max_page", String.valueOf(pageCount()));
        values.put("total", String.valueOf(plugin.vouchers().size()));
        values.put("count", String.valueOf(shown.size()));
        values.put("search", search);
        values.put("redeemed", String.valueOf(plugin.ledger().redeemedTotal()));
        // The sort label comes from the sort-modes section of the admin file, with the raw key as
        // the fallback.
        values.put("sort", plugin.adminFile().yaml().getString("sort-modes." + sort.key(), sort.key()));
        return values;
    }

    @Override
    protected void draw() {
        Map<String, String> values = placeholders();
        config.render(getInventory(), values, contentSymbol);
        config.paging(getInventory(), page, pageCount());

        // The first list index for this page. On page 2 with 4 slots, start is 8. Entries 8 and 9
        // fill the first two slots of a 10-entry list, and the remaining slots are set to null so
        // stale items are cleared.
        int start = page * perPage();
        for (int index = 0; index < slots.size(); index++) {
            int entry = start + index;
            getInventory().setItem(slots.get(index),
                    entry >= shown.size() ? null : plugin.preview(shown.get(entry)));
        }
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        if (!clickedTopInventory(event)) return;

        // Action slots are checked first, so a slot that has an action never acts as a content
        // slot, even if it is also listed there.
        String action = config.actionAt(event.getSlot());
        if (action != null) {
            switch (action) {
                case "previous" -> turn(page - 1);
                case "next" -> turn(page + 1);
                case "close" -> viewer.closeInventory();
                // A new sort order always restarts at the first page.
                case "sort" -> new AdminMenu(plugin, viewer, 0, sort.next(), search).open();
                case "search" -> askSearch();
                case "reload" -> reload();
                case "create" -> create();
                default -> { }
            }
            return;
        }

        // Turns the raw slot into a position within the content slots. Slots that are not content
        // slots give -1 and are ignored.
        int index = slots.indexOf(event.getSlot());
        if (index < 0) return;
        int entry = page * perPage() + index;
        // The last page can have empty slots; clicks on them do nothing.
        if (entry >= shown.size()) return;
        VoucherDef voucher = shown.get(entry);

        // Shift-click gives one copy to the viewer, guarded by the give permission. The sound and
        // message only follow when give reports more than zero handed out.
        if (event.isShiftClick()) {
            if (!plugin.allowed(viewer, plugin.givePermission())) {
                plugin.denied(viewer);
                return;
            }
            if (plugin.give(viewer, voucher, 1) > 0) {
                plugin.playSound(viewer, "given");
                plugin.message(viewer, "voucher-received",
                        Map.of("voucher", voucher.displayName(), "voucher_id", voucher.id(), "amount", "1"));
            }
            return;
        }
        if (!plugin.allowed(viewer, plugin.editPermission())) {
            plugin.denied(viewer);
            return;
        }
        // Editing starts from the voucher as registered and needs the edit permission.
        new EditMenu(plugin, viewer, Draft.of(plugin, voucher), sort, search).open();
    }

    private void reload() {
        if (!plugin.allowed(viewer, plugin.reloadPermission())) {
            plugin.denied(viewer);
            return;
        }
        int count = plugin.reload();
        plugin.playSound(viewer, "reload");
        plugin.message(viewer, "reloaded", Map.of("vouchers", String.valueOf(count)));
        // Rebuilds the menu at page 0 through the viewer's scheduler, so it picks up the reloaded
        // slots, layout and vouchers.
        Scheduler.atEntity(plugin, viewer, () -> new AdminMenu(plugin, viewer, 0, sort, search).open());
    }

    private void create() {
        if (!plugin.allowed(viewer, plugin.editPermission())) {
            plugin.denied(viewer);
            return;
        }
        new EditMenu(plugin, viewer, Draft.blank(), sort, search).open();
    }

    private void askSearch() {
        // The inventory is closed so the player can type in chat. A cancelled answer arrives as
        // null and clears the search.
        viewer.closeInventory();
        plugin.message(viewer, "editor-input", Map.of("cancel", plugin.prompt().cancelWord()));
        plugin.prompt().ask(viewer, text ->
                new AdminMenu(plugin, viewer, 0, sort, text == null ? "" : text).open());
    }

    private void turn(int wanted) {
        // Nothing reopens when the clamped target is the current page, for example when next is
        // clicked on the last page.
        int target = clamp(wanted);
        if (target == page) return;
        new AdminMenu(plugin, viewer, target, sort, search).open();
    }
}
