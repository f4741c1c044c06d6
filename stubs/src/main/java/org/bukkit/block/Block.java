/* Stand-in for the Bukkit API's org.bukkit.block.Block: only its material. */
package org.bukkit.block;

import org.bukkit.Material;

/** A block of one material. */
public final class Block {

    private final Material type;

    public Block(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }
}
