/* Stand-in for the Bukkit API's org.bukkit.event.player.PlayerQuitEvent: only what the plug-in calls. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** A player leaves; fired while they are still online. */
public final class PlayerQuitEvent extends Event {

    private final Player player;

    public PlayerQuitEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
