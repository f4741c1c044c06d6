package net.beltaza.voucher.lib;

import org.bukkit.plugin.java.JavaPlugin;

/** The JavaPlugin every module of the shared library builds on. */
public abstract class SKModule extends JavaPlugin {

    /** Switches this plug-in off through the plugin manager, as after a failed start. */
    protected void disableSelf() {
        getServer().getPluginManager().disablePlugin(this);
    }
}
