/* Stand-in for the Bukkit API's org.bukkit.entity.Player: a plain player of the stand-in server. */
package org.bukkit.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

/** An online player; what they see and hear is printed as {@code [<name>] ...}. */
public final class Player implements HumanEntity, OfflinePlayer {

    private final Server server;
    private final String name;
    private final UUID id;
    private final boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView own = new InventoryView(new CraftingInventory(this), inventory, this);
    private InventoryView view = own;
    private Location location;
    private boolean sneaking;

    public Player(Server server, String name, UUID id, boolean op) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.op = op;
        location = new Location(server.getWorld("world"));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The open window; with none, the player's own inventory over their crafting grid. */
    @Override
    public InventoryView getOpenInventory() {
        return view;
    }

    /** Prints {@code [<name> opens] <title>}. */
    @Override
    public InventoryView openInventory(Inventory top) {
        view = new InventoryView(top, inventory, this);
        server.print("[" + name + " opens] " + ChatColor.stripColor(top.getTitle()));
        return view;
    }

    @Override
    public void closeInventory() {
        view = own;
    }

    public boolean isOnline() {
        return server.getPlayerExact(name) == this;
    }

    /** Sets a permission explicitly, as a permission attachment does. */
    public void setPermission(String node, boolean value) {
        permissions.put(node.toLowerCase(Locale.ROOT), value);
    }

    /** The explicitly set value, else the node's plugin.yml default, else whether the player is an op. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node.toLowerCase(Locale.ROOT));
        return set != null ? set : server.getPluginManager().permissionDefault(node, op);
    }

    /** Prints each line as {@code [<name>] text}, colour codes stripped. */
    @Override
    public void sendMessage(String message) {
        for (String line : ChatColor.stripColor(message).split("\n")) server.print("[" + name + "] " + line);
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** Prints {@code [<name> sound] <NAME>}. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + " sound] " + sound.name());
    }

    public boolean canSee(Player other) {
        return !hidden.contains(other.getUniqueId());
    }

    public void hidePlayer(Plugin plugin, Player other) {
        hidden.add(other.getUniqueId());
    }

    public Spigot spigot() {
        return new Spigot();
    }

    /** Chat components. */
    public final class Spigot {

        /** The action bar prints {@code [<name> actionbar] text}; chat and system lines as sendMessage. */
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toPlainText(components);
            if (type == ChatMessageType.ACTION_BAR) {
                server.print("[" + name + " actionbar] " + text);
            } else {
                Player.this.sendMessage(text);
            }
        }
    }
}
