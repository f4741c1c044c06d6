/* Stand-in for the Bukkit API's org.bukkit.plugin.Plugin: only the members the plug-in and its lib call. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

/** A plug-in as the server sees it. */
public interface Plugin {

    String getName();

    Logger getLogger();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    Server getServer();

    InputStream getResource(String filename);

    void saveResource(String resourcePath, boolean replace);

    boolean isEnabled();
}
