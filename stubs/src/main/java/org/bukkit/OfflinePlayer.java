/* Stand-in for the Bukkit API's org.bukkit.OfflinePlayer: only what the plug-in calls. */
package org.bukkit;

import java.util.UUID;

/** A player who may or may not be online. */
public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();
}
