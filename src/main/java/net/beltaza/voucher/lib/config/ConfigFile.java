package net.beltaza.voucher.lib.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/** One YAML file in the plug-in's folder, copied from the shipped resource when missing. */
public final class ConfigFile {

    private static final Map<List<Object>, ConfigFile> SHARED = new ConcurrentHashMap<>();

    private final Plugin plugin;
    private final String name;
    private final File file;
    private YamlConfiguration yaml;

    public ConfigFile(Plugin plugin, String name) {
        this.plugin = plugin;
        this.name = name;
        this.file = new File(plugin.getDataFolder(), name);
    }

    /** The one instance for this plug-in and file name, so every caller shares one YAML in memory. */
    public static ConfigFile shared(Plugin plugin, String name) {
        return SHARED.computeIfAbsent(List.of(plugin, name), key -> new ConfigFile(plugin, name));
    }

    /**
     * Reads the file, after copying the shipped one when it is missing. {@code false} keeps what
     * this instance already loaded; {@code true} reads the file again. A broken file is logged and
     * reads as empty.
     */
    public ConfigFile load(boolean again) {
        if (yaml != null && !again) return this;
        if (!file.exists()) {
            try (InputStream shipped = plugin.getResource(name)) {
                if (shipped != null) plugin.saveResource(name, false);
            } catch (IOException ignored) {
                // only closing the probe failed
            }
        }
        YamlConfiguration fresh = new YamlConfiguration();
        try {
            if (file.exists()) fresh.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            plugin.getLogger().severe("Could not read " + name + ", it reads as empty: " + e.getMessage());
            fresh = new YamlConfiguration();
        }
        yaml = fresh;
        return this;
    }

    public YamlConfiguration yaml() {
        return yaml;
    }

    public void save() {
        try {
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + name + ": " + e.getMessage());
        }
    }

    /** The file's path inside the plug-in's folder. */
    public String realPath() {
        return name;
    }
}
