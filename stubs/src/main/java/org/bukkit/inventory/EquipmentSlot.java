/* Stand-in for the Bukkit API's org.bukkit.inventory.EquipmentSlot: only the hands. */
package org.bukkit.inventory;

/** The hand an interaction came from. */
public enum EquipmentSlot {
    HAND, OFF_HAND
}
