/*
 * Keeps every namespace as a YAML section whose child sections are rows of text fields, all held
 * in one in-memory configuration. Reads and changes touch only memory and mark the store dirty,
 * and flush or close write the whole file in one save.
 */
package net.beltaza.voucher.lib.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/** Keeps the rows in memory and writes the whole file on flush and close. Thread-safe. */
final class YamlStorage implements Storage {

    private final File file;
    private final YamlConfiguration data = new YamlConfiguration();
    private boolean dirty;

    YamlStorage(File file) {
        this.file = file;
        // A missing file leaves an empty store, and the first flush after a write creates the
        // file.
        if (!file.exists()) return;
        try {
            data.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            // A file that exists but cannot be parsed stops construction, so a broken file is
            // never overwritten later by an empty store.
            throw new IllegalStateException("Could not read " + file.getName() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized Map<String, Map<String, String>> readAll(String namespace) {
        Map<String, Map<String, String>> rows = new LinkedHashMap<>();
        ConfigurationSection section = data.getConfigurationSection(namespace);
        if (section == null) return rows;
        for (String key : section.getKeys(false)) {
            ConfigurationSection row = section.getConfigurationSection(key);
            // Entries that are plain values rather than sections are not rows and are skipped.
            if (row == null) continue;
            Map<String, String> fields = new LinkedHashMap<>();
            for (String field : row.getKeys(false)) fields.put(field, row.getString(field, ""));
            rows.put(key, fields);
        }
        return rows;
    }

    @Override
    public synchronized void write(String namespace, String key, Map<String, String> fields) {
        // The copied map replaces the whole row, so any field left out of the map is dropped.
        data.set(namespace + "." + key, new LinkedHashMap<>(fields));
        dirty = true;
    }

    @Override
    public synchronized void delete(String namespace, String key) {
        // Setting the path to null removes the row.
        data.set(namespace + "." + key, null);
        dirty = true;
    }

    @Override
    public synchronized void flush() {
        if (!dirty) return;
        try {
            data.save(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write " + file.getName(), e);
        }
        // Cleared only after a successful save, so a failed write stays dirty and the next flush
        // tries again.
        dirty = false;
    }

    @Override
    public void close() {
        flush();
    }
}
