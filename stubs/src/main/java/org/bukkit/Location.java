/* Stand-in for the Bukkit API's org.bukkit.Location: only the world, no coordinates. */
package org.bukkit;

/** A place in a world. */
public final class Location {

    private final World world;

    public Location(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
