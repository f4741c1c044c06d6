/* Stand-in for the Bukkit API's org.bukkit.util.io.BukkitObjectInputStream. */
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/** Reads objects written by {@link BukkitObjectOutputStream}. */
public final class BukkitObjectInputStream extends ObjectInputStream {

    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
    }
}
