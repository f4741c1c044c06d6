package net.beltaza.voucher.lib.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.voucher.lib.text.Text;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Items from configuration, and handing them to players. */
public final class Items {

    private Items() { }

    /**
     * Builds the item of a section ({@code material}, {@code amount}, {@code name}, {@code lore}) with
     * the values applied; a missing or unknown material is logged and gives null.
     */
    public static ItemStack read(ConfigurationSection section, Logger logger, Map<String, String> values) {
        String raw = section.getString("material", "");
        Material material = raw.isEmpty() ? null : Material.matchMaterial(raw);
        if (material == null) {
            logger.warning("'" + section.getCurrentPath() + "' has "
                    + (raw.isEmpty() ? "no material." : "an unknown material: " + raw));
            return null;
        }
        ItemStack item = new ItemStack(material, Math.max(1, section.getInt("amount", 1)));
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        String name = section.getString("name", "");
        if (!name.isEmpty()) meta.setDisplayName(Text.item(Text.apply(name, values)));
        List<String> lore = new ArrayList<>();
        for (String line : Text.apply(section.getStringList("lore"), values)) lore.add(Text.item(line));
        if (!lore.isEmpty()) meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /** The items under {@code key}, one entry each; a bad entry is logged and skipped. */
    public static List<ItemStack> readList(ConfigurationSection section, String key, Logger logger) {
        ConfigurationSection list = section.getConfigurationSection(key);
        if (list == null) return List.of();
        List<ItemStack> items = new ArrayList<>();
        for (String name : list.getKeys(false)) {
            ConfigurationSection entry = list.getConfigurationSection(name);
            ItemStack item = entry == null ? null : read(entry, logger, Map.of());
            if (item == null) {
                logger.warning("Skipped the item '" + list.getCurrentPath() + "." + name + "'.");
                continue;
            }
            items.add(item);
        }
        return items;
    }

    /** Puts the item into the inventory and drops at the player's feet what does not fit. */
    public static void give(Player player, ItemStack item) {
        for (ItemStack left : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }

    /** The empty storage slots of the player's inventory. */
    public static int freeSlots(Player player) {
        int free = 0;
        for (ItemStack stack : player.getInventory().getStorageContents()) {
            if (stack == null || stack.getType().isAir()) free++;
        }
        return free;
    }
}
