/* Stand-in for the Bukkit API's org.bukkit.plugin.java.JavaPlugin: only what the plug-in and the host call. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plug-in's main class; created by {@link #load}, with its data in {@code plugins/<name>}. */
public abstract class JavaPlugin implements Plugin {

    private static PluginDescriptionFile loading;

    private final Server server = Bukkit.getServer();
    private final PluginDescriptionFile description = loading;
    private final File dataFolder = new File(server.getWorldContainer(), "plugins/" + description.getName());
    private final Logger logger = new Logger(null, null) {
        @Override
        public void log(LogRecord record) {
            record.setMessage("[" + JavaPlugin.this.getName() + "] " + record.getMessage());
            super.log(record);
        }
    };
    private boolean enabled;

    protected JavaPlugin() {
        logger.setParent(server.getLogger());
    }

    /** Creates the description's main class on the current server. */
    public static JavaPlugin load(PluginDescriptionFile description) {
        loading = description;
        try {
            return (JavaPlugin) Class.forName(description.getMain(), true, Thread.currentThread().getContextClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + description.getMain(), e);
        } finally {
            loading = null;
        }
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** A file from the plug-in's classpath, or null. */
    @Override
    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    /** Copies a classpath file into the data folder; an existing file is kept unless replace is set. */
    @Override
    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The plugin.yml command of that name or alias, if it is this plug-in's. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /** Enables (onEnable) or disables (onDisable) the plug-in; no change, no call. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) onEnable(); else onDisable();
        }
    }

    public void onEnable() { }

    public void onDisable() { }
}
