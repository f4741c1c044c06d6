/* Stand-in for the Bukkit API's org.bukkit.configuration.ConfigurationSection (with MemorySection's work): only what the plug-in calls. */
package org.bukkit.configuration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A tree of values on plain linked maps, addressed by dotted paths such as {@code a.b.c}. */
public class ConfigurationSection {

    /** This section's own entries; nested sections are values. */
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection parent;
    private final String name;

    protected ConfigurationSection(ConfigurationSection parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    /** The section that holds the last key of {@code path}; null when missing and not created. */
    private ConfigurationSection owner(String path, boolean create) {
        ConfigurationSection s = this;
        int start = 0;
        for (int dot; (dot = path.indexOf('.', start)) >= 0; start = dot + 1) {
            String key = path.substring(start, dot);
            Object next = s.map.get(key);
            if (!(next instanceof ConfigurationSection)) {
                if (!create) return null;
                next = new ConfigurationSection(s, key);
                s.map.put(key, next);
            }
            s = (ConfigurationSection) next;
        }
        return s;
    }

    private static String leaf(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    public Object get(String path) {
        return get(path, null);
    }

    public Object get(String path, Object def) {
        ConfigurationSection s = owner(path, false);
        Object value = s == null ? null : s.map.get(leaf(path));
        return value == null ? def : value;
    }

    /** Sets a value, creating parent sections; null removes it, a Map becomes a section. */
    public void set(String path, Object value) {
        ConfigurationSection s = owner(path, value != null);
        if (s == null) return;
        if (value == null) {
            s.map.remove(leaf(path));
        } else if (value instanceof Map<?, ?> values) {
            ConfigurationSection section = s.createSection(leaf(path));
            values.forEach((k, v) -> section.set(String.valueOf(k), v));
        } else {
            s.map.put(leaf(path), value);
        }
    }

    /** A new, empty section at {@code path}, replacing whatever was there. */
    public ConfigurationSection createSection(String path) {
        ConfigurationSection s = owner(path, true);
        ConfigurationSection section = new ConfigurationSection(s, leaf(path));
        s.map.put(leaf(path), section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public boolean isSet(String path) {
        return get(path) != null;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    /** The entries in insertion order; deep adds those of nested sections under dotted paths. */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((key, value) -> {
            out.put(key, value);
            if (deep && value instanceof ConfigurationSection s) {
                s.getValues(true).forEach((k, v) -> out.put(key + "." + k, v));
            }
        });
        return out;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection || value instanceof List ? def : value.toString();
    }

    /** A number value, or a string that reads as one; else null. */
    private Number number(String path) {
        Object value = get(path);
        if (value instanceof Number n) return n;
        try {
            return value instanceof String s ? new BigDecimal(s.trim()) : null;
        } catch (NumberFormatException notNumeric) {
            return null;
        }
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        Number n = number(path);
        return n == null ? def : n.intValue();
    }

    public long getLong(String path, long def) {
        Number n = number(path);
        return n == null ? def : n.longValue();
    }

    public double getDouble(String path, double def) {
        Number n = number(path);
        return n == null ? def : n.doubleValue();
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        if (value instanceof Boolean b) return b;
        String text = value instanceof String s ? s.trim() : "";
        return text.equalsIgnoreCase("true") || !text.equalsIgnoreCase("false") && def;
    }

    /** The list's scalars as strings; an empty list when there is no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o != null && !(o instanceof Map || o instanceof List)) out.add(o.toString());
            }
        }
        return out;
    }

    public String getName() {
        return name;
    }

    public String getCurrentPath() {
        if (parent == null) return "";
        String above = parent.getCurrentPath();
        return above.isEmpty() ? name : above + "." + name;
    }
}
