package net.beltaza.voucher.lib.platform;

import org.bukkit.plugin.Plugin;

/** The one line a module logs once it is up. */
public final class Startup {

    private Startup() { }

    /** Logs that the plug-in, with its version, has started on this server. */
    public static void melde(Plugin plugin) {
        plugin.getLogger().info(plugin.getName() + " v" + plugin.getDescription().getVersion()
                + " started on " + plugin.getServer().getName() + " " + plugin.getServer().getVersion() + ".");
    }
}
