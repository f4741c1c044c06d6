/* Stand-in for the Bukkit API's org.bukkit.Material: only what the plug-in calls. */
package org.bukkit;

import java.util.Locale;

/** The item and block types the plug-in and its configs use. */
public enum Material {
    AIR, CAVE_AIR, PAPER, ARROW, BARRIER, BOOK, WRITABLE_BOOK, NAME_TAG, COMPASS, HOPPER, CLOCK, EMERALD, DIAMOND,
    GOLD_INGOT, IRON_INGOT, BREAD, COOKED_BEEF, EXPERIENCE_BOTTLE, GOLDEN_APPLE, ENDER_PEARL, NETHER_STAR,
    DIAMOND_SWORD, IRON_SWORD, STONE, DIRT, GRASS_BLOCK, OAK_LOG, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE,
    LIME_WOOL, RED_WOOL, LIME_CONCRETE, RED_CONCRETE, CHEST, CRAFTING_TABLE, ANVIL, FURNACE, OAK_DOOR, LEVER, TNT,
    COMMAND_BLOCK, SUNFLOWER;

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR;
    }

    /** Whether right-clicking this block does something of its own. */
    public boolean isInteractable() {
        return switch (this) {
            case CHEST, CRAFTING_TABLE, ANVIL, FURNACE, OAK_DOOR, LEVER, COMMAND_BLOCK -> true;
            default -> false;
        };
    }

    public int getMaxStackSize() {
        return switch (this) {
            case DIAMOND_SWORD, IRON_SWORD -> 1;
            case ENDER_PEARL -> 16;
            default -> 64;
        };
    }

    /** Looks a name up leniently ("minecraft:" prefix, any case, spaces); null if unknown. */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        try {
            return valueOf(n.replaceAll("\\s+", "_"));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
