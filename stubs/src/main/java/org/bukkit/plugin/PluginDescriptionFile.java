/* Stand-in for the Bukkit API's org.bukkit.plugin.PluginDescriptionFile: what the server reads from plugin.yml. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml: name, version, main class, commands and permissions. */
public final class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) {
        yaml = new Yaml().load(in);
    }

    public PluginDescriptionFile(String name, String version, String main) {
        yaml = Map.of("name", name, "version", version, "main", main);
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    /** Command name to its options (description, usage, aliases, ...). */
    public Map<String, Map<String, Object>> getCommands() {
        return section("commands");
    }

    /** Permission node to its options (description, default, ...). */
    public Map<String, Map<String, Object>> getPermissions() {
        return section("permissions");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(String key) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (yaml.get(key) instanceof Map<?, ?> map) {
            map.forEach((name, options) -> out.put(String.valueOf(name),
                    options instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of()));
        }
        return out;
    }
}
