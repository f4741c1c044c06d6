/* Stand-in for a Bukkit server's driver: tests (and the console) play the players and the clock. */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/** Runs one stand-in server with the plug-in from the classpath's plugin.yml. */
public final class Host {

    /** Vault and PlaceholderAPI: present by name only. */
    public static final class Dependency extends JavaPlugin { }

    private final Server server;
    private final PluginManager plugins;
    private final StandinEconomy economy = new StandinEconomy();
    private JavaPlugin plugin;

    /** A fresh server with Vault (economy: {@link StandinEconomy}) and PlaceholderAPI. */
    public Host(File runFolder) {
        server = new Server(runFolder);
        Bukkit.setServer(server);
        PlaceholderAPI.reset();
        plugins = server.getPluginManager();
        plugins.enablePlugin(JavaPlugin.load(new PluginDescriptionFile("Vault", "1.7.3", Dependency.class.getName())));
        plugins.enablePlugin(JavaPlugin.load(new PluginDescriptionFile("PlaceholderAPI", "2.11.6", Dependency.class.getName())));
        server.getServicesManager().register(Economy.class, economy);
    }

    /** Loads the plug-in named by plugin.yml on the classpath and enables it. */
    public JavaPlugin start() {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("no plugin.yml on the classpath");
            plugin = JavaPlugin.load(new PluginDescriptionFile(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        plugins.enablePlugin(plugin);
        return plugin;
    }

    /** Disables the plug-in (once). */
    public void stop() {
        if (plugin != null) plugins.disablePlugin(plugin);
    }

    public Server server() {
        return server;
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    public StandinEconomy economy() {
        return economy;
    }

    public Player join(String name, boolean op) {
        if (server.getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is online already");
        Player player = new Player(server, name, offline(name).getUniqueId(), op);
        server.setOnline(player, true);
        return player;
    }

    public void quit(String name) {
        Player player = player(name);
        plugins.callEvent(new PlayerQuitEvent(player));
        server.setOnline(player, false);
    }

    /** The online player of that name. */
    public Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " online");
        return player;
    }

    public void perm(String player, String node, boolean value) {
        player(player).setPermission(node, value);
    }

    /** Runs a command line (leading '/' optional) as the player, or as the console for null. */
    public void command(String player, String line) {
        server.dispatchCommand(sender(player), line.startsWith("/") ? line.substring(1) : line);
    }

    /** Fires the chat event on its own thread; if not cancelled, every online player gets {@code <name> text}. */
    public void chat(String player, String text) {
        Player who = player(player);
        Thread thread = new Thread(() -> {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(who, text);
            plugins.callEvent(event);
            if (event.isCancelled()) return;
            for (Player online : server.getOnlinePlayers()) online.sendMessage("<" + who.getName() + "> " + event.getMessage());
        }, "Async Chat Thread");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Completions for a partial command line of the player (null: the console). */
    public List<String> tab(String player, String partialLine) {
        return server.tabComplete(sender(player), partialLine.startsWith("/") ? partialLine.substring(1) : partialLine);
    }

    /** Puts a new stack into the held slot. */
    public void item(String player, Material material, int amount) {
        player(player).getInventory().setItemInMainHand(new ItemStack(material, amount));
    }

    public void hold(String player, int slot) {
        player(player).getInventory().setHeldItemSlot(slot);
    }

    /** Copies the held stack, as it is, into the first empty slot. */
    public void dupe(String player) {
        PlayerInventory inventory = player(player).getInventory();
        ItemStack held = inventory.getItemInMainHand();
        int free = inventory.firstEmpty();
        if (held.getType().isAir() || free < 0) throw new IllegalStateException("nothing held or no free slot");
        inventory.setItem(free, held.clone());
    }

    /** Right-clicks the air (block null) or a block of that material with the held item. */
    public void use(String player, Material block, boolean sneak) {
        Player who = player(player);
        who.setSneaking(sneak);
        PlayerInventory inventory = who.getInventory();
        plugins.callEvent(new PlayerInteractEvent(who, block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK,
                inventory.getItem(inventory.getHeldItemSlot()), block == null ? null : new Block(block), EquipmentSlot.HAND));
    }

    /**
     * Clicks a raw slot of the open window (top slots first; then the player's slots 9-35, then 0-8).
     * Not cancelled, a menu click moves the clicked stack into the other inventory.
     */
    public void click(String player, int rawSlot, boolean shift) {
        InventoryView view = player(player).getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, shift);
        plugins.callEvent(event);
        ItemStack item = event.getCurrentItem();
        if (event.isCancelled() || item == null || view.getTopInventory() instanceof CraftingInventory) return;
        Inventory from = event.getClickedInventory();
        Inventory to = from == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
        from.setItem(event.getSlot(), to.addItem(item).get(0));
    }

    /** Drags over one raw slot of the open window; there is no cursor stack, so nothing moves. */
    public void drag(String player, int rawSlot) {
        plugins.callEvent(new InventoryDragEvent(player(player).getOpenInventory(), Set.of(rawSlot)));
    }

    /** A copy of the held item in a crafting grid; the "recipe" gives one of its material. Returns the result left. */
    public ItemStack craft(String player) {
        Player who = player(player);
        ItemStack held = who.getInventory().getItemInMainHand();
        CraftingInventory grid = new CraftingInventory(who);
        grid.setItem(1, held.clone());
        if (!held.getType().isAir()) grid.setResult(new ItemStack(held.getType()));
        plugins.callEvent(new PrepareItemCraftEvent(grid));
        return grid.getResult();
    }

    /** A copy of the held item in an anvil; the result is a renamed copy. Returns the result left. */
    public ItemStack anvil(String player) {
        Player who = player(player);
        ItemStack held = who.getInventory().getItemInMainHand();
        AnvilInventory anvil = new AnvilInventory(who);
        anvil.setItem(0, held.clone());
        if (!held.getType().isAir()) {
            ItemStack renamed = held.clone();
            ItemMeta meta = renamed.getItemMeta();
            meta.setDisplayName("Renamed");
            renamed.setItemMeta(meta);
            anvil.setItem(2, renamed);
        }
        plugins.callEvent(new PrepareAnvilEvent(anvil));
        return anvil.getItem(2);
    }

    public void world(String player, String world) {
        player(player).teleport(new Location(server.getWorld(world)));
    }

    /** The player's stacks, then {@code menu <slot> ...} for an open menu. */
    public List<String> inv(String player) {
        Player who = player(player);
        List<String> lines = new ArrayList<>();
        list(lines, "", who.getInventory());
        Inventory top = who.getOpenInventory().getTopInventory();
        if (!(top instanceof CraftingInventory)) list(lines, "menu ", top);
        return lines;
    }

    private static void list(List<String> lines, String prefix, Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) lines.add(prefix + slot + " " + describe(item));
        }
    }

    /** {@code <MATERIAL> x<amount> name="..." lore=[...] tag={ns:key=value,...}}, colour codes stripped. */
    static String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return text.toString();
        if (meta.hasDisplayName()) text.append(" name=\"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
        if (meta.hasLore()) text.append(" lore=").append(meta.getLore().stream().map(ChatColor::stripColor).toList());
        PersistentDataContainer data = meta.getPersistentDataContainer();
        if (!data.isEmpty()) {
            StringJoiner tag = new StringJoiner(",", " tag={", "}");
            for (NamespacedKey key : data.getKeys()) {
                String value = data.get(key, PersistentDataType.STRING);
                tag.add(key + "=" + (value != null ? value : data.get(key, PersistentDataType.LONG)));
            }
            text.append(tag);
        }
        return text.toString();
    }

    /** The text with PlaceholderAPI placeholders filled for the player (online or not; null: none). */
    public String papi(String player, String text) {
        return PlaceholderAPI.setPlaceholders(player == null ? null : offline(player), text);
    }

    /** Lets real time pass: 20 ticks a second, 50 ms each. */
    public void waitSeconds(double seconds) {
        for (long ticks = Math.round(seconds * 20); ticks > 0; ticks--) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            tick();
        }
    }

    /** Runs the scheduler's tasks due in the next tick. */
    public void tick() {
        server.getScheduler().tick();
    }

    public List<String> transcript() {
        return List.copyOf(server.transcript());
    }

    public void clearTranscript() {
        server.transcript().clear();
    }

    /** The online player of that name, else an offline one with the offline-mode UUID. */
    OfflinePlayer offline(String name) {
        Player online = server.getPlayerExact(name);
        return online != null ? online : new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }

    private CommandSender sender(String player) {
        return player == null ? server.getConsoleSender() : player(player);
    }
}
