/* Stand-in for the Bukkit API's org.bukkit.World: only what the plug-in calls. */
package org.bukkit;

import org.bukkit.inventory.ItemStack;

/** A named world; dropped items are only reported. */
public final class World {

    private final Server server;
    private final String name;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Prints {@code [<world>] dropped <MATERIAL> x<amount>}. */
    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("[" + name + "] dropped " + item.getType() + " x" + item.getAmount());
    }
}
