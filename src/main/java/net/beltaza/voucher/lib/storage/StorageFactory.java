package net.beltaza.voucher.lib.storage;

import java.io.File;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

/** Builds the storage that the {@code storage} settings name. */
public final class StorageFactory {

    private StorageFactory() { }

    /** A storage in one YAML file in the plug-in's folder, {@code storage.file} (ledger.yml by default). */
    public static Storage baue(Plugin plugin, ConfigurationSection section) {
        String file = section == null ? "ledger.yml" : section.getString("file", "ledger.yml");
        return new YamlStorage(new File(plugin.getDataFolder(), file));
    }
}
