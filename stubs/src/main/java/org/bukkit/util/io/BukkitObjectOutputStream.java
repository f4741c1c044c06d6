/* Stand-in for the Bukkit API's org.bukkit.util.io.BukkitObjectOutputStream. */
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/** Writes objects such as item stacks with Java serialization. */
public final class BukkitObjectOutputStream extends ObjectOutputStream {

    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
