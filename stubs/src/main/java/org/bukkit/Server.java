/* Stand-in for the Bukkit API's org.bukkit.Server: the stand-in server itself, driven by standin.Host. */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Players, worlds, commands, plug-ins and the scheduler; everything it prints also goes to a transcript. */
public final class Server {

    private final File folder;
    private final List<String> transcript = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(logger);
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();

    /** A server whose plug-ins keep their data under {@code folder/plugins}. */
    public Server(File folder) {
        this.folder = folder;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter format = new SimpleFormatter();

            @Override
            public void publish(LogRecord r) {
                print("[" + r.getLevel() + "] " + format.formatMessage(r));
                if (r.getThrown() != null) r.getThrown().printStackTrace();
            }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
    }

    /** Prints a line to standard output and the transcript. */
    public synchronized void print(String line) {
        System.out.println(line);
        transcript.add(line);
    }

    /** Every line printed so far (live, thread-safe). */
    public List<String> transcript() {
        return transcript;
    }

    public String getName() {
        return "Stand-in";
    }

    public String getVersion() {
        return "stand-in (MC: 1.21)";
    }

    public File getWorldContainer() {
        return folder;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    /** Adds the player to, or removes them from, the online players. */
    public void setOnline(Player player, boolean online) {
        if (online) {
            players.put(player.getName().toLowerCase(Locale.ROOT), player);
        } else {
            players.remove(player.getName().toLowerCase(Locale.ROOT));
        }
    }

    /** The world of that name, created on first use. */
    public World getWorld(String name) {
        return worlds.computeIfAbsent(name, n -> new World(this, n));
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public Logger getLogger() {
        return logger;
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots.");
        }
        return new Inventory(holder, size, title);
    }

    /** Makes a label (command name or alias) run the command. */
    public void register(String label, PluginCommand command) {
        commands.putIfAbsent(label.toLowerCase(Locale.ROOT), command);
    }

    public PluginCommand getPluginCommand(String label) {
        return commands.get(label.toLowerCase(Locale.ROOT));
    }

    /**
     * Runs a command line (without '/'); false if no plug-in command has its label. An unknown
     * line from the console is printed as {@code [console] line}, as the stand-in has no vanilla commands.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        PluginCommand command = getPluginCommand(args[0]);
        if (command == null) {
            if (sender instanceof ConsoleCommandSender) {
                print("[console] " + commandLine);
            } else {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
            }
            return false;
        }
        try {
            if (!command.getPlugin().isEnabled()) {
                throw new IllegalStateException("plug-in " + command.getPlugin().getName() + " is disabled");
            }
            CommandExecutor executor = command.getExecutor();
            if (executor != null) executor.onCommand(sender, command, args[0], Arrays.copyOfRange(args, 1, args.length));
        } catch (RuntimeException | LinkageError e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
            sender.sendMessage(ChatColor.COLOR_CHAR + "cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** Completions for a partial command line (without '/'); a trailing space starts an empty argument. */
    public List<String> tabComplete(CommandSender sender, String partialLine) {
        String[] args = partialLine.split(" ", -1);
        if (args.length == 1) {
            String typed = args[0].toLowerCase(Locale.ROOT);
            return commands.keySet().stream().filter(label -> label.startsWith(typed)).sorted().toList();
        }
        PluginCommand command = getPluginCommand(args[0]);
        TabCompleter completer = command == null ? null : command.getTabCompleter();
        List<String> options = completer == null ? null
                : completer.onTabComplete(sender, command, args[0], Arrays.copyOfRange(args, 1, args.length));
        return options == null ? List.of() : options;
    }
}
