/*
 * Asks the player to confirm redeeming one carried voucher, identified by its tag. The voucher's
 * item is shown in every display slot. A settled flag makes cancel or confirm take effect once per
 * menu. Confirm clicks are ignored for a configurable delay after the menu opened.
 */
package net.beltaza.voucher;

import java.util.HashMap;
import java.util.Map;

import net.beltaza.voucher.lib.gui.Menu;
import net.beltaza.voucher.lib.gui.MenuConfig;
import net.beltaza.voucher.lib.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Die Sicherheitsabfrage: zeigt den Gutschein, der eingeloest wird, und erst der Knopf loest ihn ein.
 */
public final class ConfirmMenu extends Menu {

    private final VoucherPlugin plugin;
    private final MenuConfig config;
    private final VoucherTag tag;
    /**
     * Set when the menu is constructed; confirm measures its click delay from here.
     */
    private final long openedAt = System.currentTimeMillis();
    /**
     * Becomes true on cancel or on an accepted confirm; after that, every click is ignored.
     */
    private boolean settled;

    public ConfirmMenu(VoucherPlugin plugin, Player viewer, VoucherTag tag) {
        super(viewer);
        this.plugin = plugin;
        this.config = plugin.confirmMenuConfig();
        this.tag = tag;
    }

    @Override protected String title() { return Text.apply(config.title(), values()); }
    @Override protected int rows() { return config.rows(); }

    private Map<String, String> values() {
        VoucherDef voucher = plugin.voucher(tag.id());
        // If the voucher is no longer registered, both voucher placeholders fall back to the tag's
        // id.
        Map<String, String> values = voucher == null
                ? new HashMap<>(Map.of("voucher", tag.id(), "voucher_id", tag.id()))
                : new HashMap<>(plugin.display(voucher, tag));
        values.put("player", viewer.getName());
        return values;
    }

    @Override
    protected void draw() {
        VoucherDef voucher = plugin.voucher(tag.id());
        // A voucher that is no longer registered gets no rendering at all.
        if (voucher == null) return;
        Map<String, String> values = values();
        config.render(getInventory(), values);
        // Bevorzugt die Kopie des getragenen Gutscheins; ohne sie wird die Vorschau des Gutscheins gezeigt.
        ItemStack carried = plugin.redeemer().copyOf(viewer, tag.serial());
        ItemStack preview = carried != null ? carried : plugin.preview(voucher);

        // Each slot gets its own clone, so no two slots hold the same stack object.
        for (int slot : config.slotsOfAction("display")) getInventory().setItem(slot, preview.clone());
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        if (!clickedTopInventory(event) || settled) return;

        String action = config.actionAt(event.getSlot());
        if (action == null) return;

        switch (action) {
            case "cancel" -> {
                settled = true;
                viewer.closeInventory();
                plugin.message(viewer, "voucher-cancelled", values());
                plugin.playSound(viewer, "cancel");
            }
            case "confirm" -> confirm();
            default -> { }
        }
    }

    private void confirm() {
        // Schutz gegen versehentliche Klicks direkt nach dem Oeffnen des Menues.
        long delay = plugin.config().yaml().getLong("redeem.confirm-click-delay-millis", 300);
        // With the default of 300 ms, a click 200 ms after opening is dropped. settled stays
        // false, so a later click still counts.
        if (System.currentTimeMillis() - openedAt < delay) return;
        settled = true;
        viewer.closeInventory();
        // Looked up before redeeming and passed to explain on failure. It is null if the voucher
        // is no longer registered.
        VoucherDef voucher = plugin.voucher(tag.id());
        Redeemer.Result result = plugin.redeemer().redeem(viewer, tag);
        if (!result.ok()) plugin.explain(viewer, result, voucher, tag);
    }
}
