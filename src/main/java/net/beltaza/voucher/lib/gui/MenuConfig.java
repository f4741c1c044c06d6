package net.beltaza.voucher.lib.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;

/**
 * A menu file: the layout at a path, and beside it under {@code menu} the {@code title} and the
 * {@code items}, each placed at its {@code symbol} in the layout.
 */
public final class MenuConfig {

    /** The layout's lines, one character per slot. */
    public record Layout(List<String> lines) {

        public char at(int slot) {
            int row = slot / 9;
            String line = row < lines.size() ? lines.get(row) : "";
            return slot % 9 < line.length() ? line.charAt(slot % 9) : ' ';
        }

        public List<Integer> slotsOf(char symbol) {
            List<Integer> slots = new ArrayList<>();
            for (int slot = 0; slot < lines.size() * 9; slot++) {
                if (at(slot) == symbol) slots.add(slot);
            }
            return slots;
        }
    }

    private final String title;
    private final Layout layout;
    private final Map<String, ItemSpec> items;

    private MenuConfig(String title, Layout layout, Map<String, ItemSpec> items) {
        this.title = title;
        this.layout = layout;
        this.items = items;
    }

    /** Reads the menu whose layout stands at {@code layoutPath}. */
    public static MenuConfig load(ConfigurationSection yaml, String layoutPath, Logger logger) {
        String base = layoutPath.substring(0, layoutPath.lastIndexOf('.') + 1);
        List<String> lines = yaml.getStringList(layoutPath);
        if (lines.isEmpty()) {
            logger.warning("The menu has no layout at '" + layoutPath + "'; it shows one empty row.");
            lines = List.of("");
        }
        Map<String, ItemSpec> items = new LinkedHashMap<>();
        ConfigurationSection section = yaml.getConfigurationSection(base + "items");
        if (section != null) {
            for (String name : section.getKeys(false)) {
                ConfigurationSection item = section.getConfigurationSection(name);
                if (item == null) continue;
                String symbol = item.getString("symbol", "");
                items.put(name, new ItemSpec(item, symbol.isEmpty() ? null : symbol.charAt(0),
                        item.getString("action"), logger));
            }
        }
        return new MenuConfig(yaml.getString(base + "title", ""), new Layout(List.copyOf(lines)), items);
    }

    public String title() {
        return title;
    }

    public int rows() {
        return layout.lines().size();
    }

    public Layout layout() {
        return layout;
    }

    /** The item of a layout symbol, or null. */
    private ItemSpec at(int slot) {
        char symbol = layout.at(slot);
        for (ItemSpec spec : items.values()) {
            if (spec.symbol() != null && spec.symbol() == symbol) return spec;
        }
        return null;
    }

    /** Puts every symbol's item, built with the values, into its slots; the content symbol's slots are left alone. */
    public void render(Inventory inventory, Map<String, String> values, char contentSymbol) {
        for (int slot = 0; slot < Math.min(inventory.getSize(), rows() * 9); slot++) {
            if (layout.at(slot) == contentSymbol) continue;
            ItemSpec spec = at(slot);
            inventory.setItem(slot, spec == null ? null : spec.build(values));
        }
    }

    public void render(Inventory inventory, Map<String, String> values) {
        render(inventory, values, '\0');
    }

    /** Hides the previous and next buttons where there is no page to turn to. */
    public void paging(Inventory inventory, int page, int pageCount) {
        if (page <= 0) {
            for (int slot : slotsOfAction("previous")) inventory.setItem(slot, null);
        }
        if (page >= pageCount - 1) {
            for (int slot : slotsOfAction("next")) inventory.setItem(slot, null);
        }
    }

    /** The action of the item at the slot, or null. */
    public String actionAt(int slot) {
        ItemSpec spec = at(slot);
        return spec == null ? null : spec.action();
    }

    /** The item named {@code key} under items, or null. */
    public ItemSpec item(String key) {
        return items.get(key);
    }

    public List<Integer> slotsOfAction(String action) {
        List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < rows() * 9; slot++) {
            if (action.equals(actionAt(slot))) slots.add(slot);
        }
        return slots;
    }
}
