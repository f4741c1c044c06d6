/* Stand-in for the Bukkit API's org.bukkit.plugin.PluginManager: plug-ins, event dispatch and permission defaults. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Enables and disables plug-ins and passes events to their listeners. */
public final class PluginManager {

    private record Handler(Class<?> type, EventHandler info, Object listener, Plugin plugin, Method method) { }

    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Registers every {@link EventHandler} method of the listener, kept in priority order. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Unlike Bukkit, which throws IllegalPluginAccessException when the plug-in is not
        // enabled, this stub registers the listener whatever the plug-in's state.
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getDeclaredMethods()));
        methods.addAll(List.of(listener.getClass().getMethods()));
        for (Method method : methods) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Handler(method.getParameterTypes()[0], info, listener, plugin, method));
        }
        handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    /**
     * Runs the handlers of enabled plug-ins, LOWEST to MONITOR, skipping ignoreCancelled ones once
     * the event is cancelled. A handler's exception is logged and the rest still run.
     */
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            // Handlers stay registered after disablePlugin and are only skipped while their
            // plug-in is disabled. Bukkit instead unregisters a disabled plug-in's listeners, so
            // here they run again if the plug-in is enabled once more.
            if (!h.type().isInstance(event) || !h.plugin().isEnabled()
                    || h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (ReflectiveOperationException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                        + " to " + h.plugin().getName(), e.getCause() != null ? e.getCause() : e);
            }
        }
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Adds the plug-in, registers its plugin.yml commands and permissions, then enables it. */
    public void enablePlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
        PluginDescriptionFile description = plugin.getDescription();
        description.getCommands().forEach((name, options) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            server.register(name, command);
            Object aliases = options.getOrDefault("aliases", List.of());
            for (Object alias : aliases instanceof List<?> list ? list : List.of(aliases)) {
                server.register(String.valueOf(alias), command);
            }
        });
        description.getPermissions().forEach((node, options) -> defaults.put(node.toLowerCase(Locale.ROOT),
                String.valueOf(options.getOrDefault("default", "op")).toLowerCase(Locale.ROOT)
                        .replaceAll("[^a-z!]", "").replace("!", "not")));
        if (plugin instanceof JavaPlugin java) {
            try {
                java.setEnabled(true);
            } catch (RuntimeException | LinkageError e) {
                server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            }
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin java) {
            try {
                java.setEnabled(false);
            } catch (RuntimeException | LinkageError e) {
                server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
            }
        }
    }

    /** Whether a player (op or not) has a permission by default: its plugin.yml default; undeclared, ops only. */
    public boolean permissionDefault(String node, boolean op) {
        return switch (defaults.getOrDefault(node.toLowerCase(Locale.ROOT), "op")) {
            case "true" -> true;
            case "false" -> false;
            case "notop" -> !op;
            default -> op;
        };
    }
}
