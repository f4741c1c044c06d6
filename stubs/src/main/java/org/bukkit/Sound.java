/* Stand-in for the Bukkit API's org.bukkit.Sound: only the sounds the plug-in's configs use. */
package org.bukkit;

/** Sounds a player can be played. */
public enum Sound {
    UI_BUTTON_CLICK, BLOCK_CHEST_OPEN, ENTITY_ITEM_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO,
    BLOCK_NOTE_BLOCK_PLING, BLOCK_NOTE_BLOCK_BASS, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_ITEM_BREAK
}
