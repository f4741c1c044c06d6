/*
 * Edits a Draft through an inventory menu and chat input. Each chat question closes the menu. Its
 * callback applies the answer and opens a new EditMenu on the same Draft, so edits pile up across
 * reopened menus until confirm saves them. Deleting takes two clicks in a row on delete. Cancel,
 * delete and save all return to the admin list at page 0 with the same sort and search.
 */
package net.beltaza.voucher;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.beltaza.voucher.lib.gui.ItemSpec;
import net.beltaza.voucher.lib.gui.Menu;
import net.beltaza.voucher.lib.gui.MenuConfig;
import net.beltaza.voucher.lib.text.Text;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Der Gutschein-Editor: Gegenstand aus der Hand uebernehmen, Namen, Befehle und Lore per Chat eingeben,
 * dann erst bestaetigen.
 */
public final class EditMenu extends Menu {

    private final VoucherPlugin plugin;
    private final MenuConfig config;
    private final Draft draft;
    private final SortMode sort;
    private final String search;

    /** Loeschen passiert erst beim zweiten Klick. */
    private boolean armed;

    public EditMenu(VoucherPlugin plugin, Player viewer, Draft draft, SortMode sort, String search) {
        super(viewer);
        this.plugin = plugin;
        this.draft = draft;
        // Create mode and edit mode can use different layouts.
        this.config = plugin.editMenuConfig(draft.creating());
        this.sort = sort;
        this.search = search;
    }

    @Override protected String title() { return Text.apply(config.title(), values()); }
    @Override protected int rows() { return config.rows(); }

    private Map<String, String> values() {
        YamlConfiguration editor = plugin.editFile().yaml();
        // Placeholder text for fields that are still empty. Also used for empty command and lore
        // lists.
        String unset = editor.getString("menu.unset", "not set");
        String lineJoin = editor.getString("menu.join", ", ");

        Map<String, String> values = new HashMap<>();
        values.put("player", viewer.getName());
        values.put("mode", editor.getString(draft.creating() ? "menu.mode-create" : "menu.mode-edit", ""));
        values.put("voucher_id", draft.id().isEmpty() ? unset : draft.id());
        values.put("voucher_name", draft.displayName().isEmpty() ? unset : draft.displayName());
        values.put("voucher_material", draft.materialName());
        values.put("voucher_command", draft.commandLine(unset, lineJoin));
        values.put("voucher_lore", draft.loreLine(unset, lineJoin));
        values.put("commands", String.valueOf(draft.commands().size()));
        values.put("lines", String.valueOf(draft.lore().size()));
        return values;
    }

    @Override
    protected void draw() {
        Map<String, String> values = values();
        config.render(getInventory(), values);

        // While armed, every delete slot shows the delete_armed item instead, if that item is
        // configured.
        if (armed) {
            ItemSpec spec = config.item("delete_armed");
            if (spec != null) {
                for (int slot : config.slotsOfAction("delete")) getInventory().setItem(slot, spec.build(values));
            }
        }
    }

    @Override
    protected void onClick(InventoryClickEvent event) {
        if (!clickedTopInventory(event)) return;

        String action = config.actionAt(event.getSlot());
        if (action == null) return;

        // Jeder andere Klick nimmt das Scharfschalten zurueck.
        if (!action.equals("delete")) armed = false;

        switch (action) {
            case "cancel" -> back();
            case "id" -> ask("editor-ask-id", input -> {
                // Null means cancelled, so no message is sent. A rejected id gets a message and
                // the draft keeps its previous id.
                if (input != null && !draft.id(input)) plugin.message(viewer, "invalid-id");
            });
            case "display_name" -> ask("editor-ask-name", input -> {
                if (input != null) draft.displayName(input);
            });
            case "item" -> capture();
            case "command" -> command(event.isShiftClick());
            case "lore" -> ask("editor-ask-lore", input -> {
                // The separator is read when the answer arrives, with ";" as the default.
                if (input != null) draft.lore(input,
                        plugin.config().yaml().getString("editor.lore-separator", ";"));
            });
            case "delete" -> delete();
            case "confirm" -> confirm();
            default -> { }
        }
    }

    // --- Eingaben per Chat -------------------------------------------------------------------------------------

    private void ask(String key, Consumer<String> handler) {
        // The menu reopens after the handler runs, even when the answer was cancelled.
        viewer.closeInventory();
        plugin.message(viewer, key, Map.of("cancel", plugin.prompt().cancelWord()));
        plugin.prompt().ask(viewer, input -> {
            handler.accept(input);
            new EditMenu(plugin, viewer, draft, sort, search).open();
        });
    }

    private void capture() {
        // Takes the item from the main hand. An empty hand or an item that fails to encode ends
        // with a denial message and sound.
        ItemStack held = viewer.getInventory().getItemInMainHand();
        if (!draft.capture(plugin.tags(), held)) {
            plugin.message(viewer, "editor-no-item");
            plugin.playSound(viewer, "denied");
            return;
        }
        plugin.message(viewer, "editor-item-taken", Map.of("material", draft.materialName()));
        refresh();
    }

    private void command(boolean shift) {
        // Shift-click clears every command at once; a plain click asks for one command to append.
        if (shift) {
            draft.clearCommands();
            plugin.message(viewer, "editor-commands-cleared");
            refresh();
            return;
        }
        ask("editor-ask-command", input -> {
            if (input != null) draft.addCommand(input);
        });
    }

    private void delete() {
        // A new draft has nothing registered yet, so delete does nothing.
        if (draft.creating()) return;
        if (!armed) {
            armed = true;
            // The first click only arms, and the message names the id that will be deleted.
            plugin.message(viewer, "editor-delete-armed", Map.of("voucher_id", draft.originalId()));
            refresh();
            return;
        }
        // Deletes under the original id, not under an id edited in this draft.
        String deleted = draft.originalId();
        plugin.deleteVoucher(deleted);
        plugin.message(viewer, "voucher-deleted", Map.of("voucher_id", deleted));
        plugin.playSound(viewer, "delete");
        back();
    }

    private void confirm() {
        // Refuses to save until the id matches the allowed pattern.
        if (!draft.complete()) {
            plugin.message(viewer, "invalid-id");
            plugin.playSound(viewer, "denied");
            return;
        }
        // A new or changed id must not belong to another voucher, whose settings save() would
        // overwrite.
        if (!draft.id().equals(draft.originalId()) && plugin.voucher(draft.id()) != null) {
            plugin.message(viewer, "voucher-exists", Map.of("voucher_id", draft.id()));
            plugin.playSound(viewer, "denied");
            return;
        }
        // Decides between the created and updated message.
        boolean created = draft.creating();
        draft.save(plugin);
        plugin.message(viewer, created ? "voucher-created" : "voucher-updated",
                Map.of("voucher_id", draft.id()));
        plugin.playSound(viewer, "saved");
        back();
    }

    private void back() {
        // Returns to the admin list at page 0 with the same sort and search.
        new AdminMenu(plugin, viewer, 0, sort, search).open();
    }
}
