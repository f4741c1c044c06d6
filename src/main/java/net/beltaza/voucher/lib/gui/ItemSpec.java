package net.beltaza.voucher.lib.gui;

import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.voucher.lib.item.Items;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

/** One menu item as configured: its section, its layout symbol and its click action (either may be null). */
public record ItemSpec(ConfigurationSection section, Character symbol, String action, Logger logger) {

    /** The item with the values applied to its name and lore. */
    public ItemStack build(Map<String, String> values) {
        return Items.read(section, logger, values);
    }
}
