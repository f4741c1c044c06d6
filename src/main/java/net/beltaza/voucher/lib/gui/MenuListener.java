package net.beltaza.voucher.lib.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.voucher.lib.sound.Sounds;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.Plugin;

/** Keeps items from moving in or out of this plug-in's menus and hands the menus their clicks. */
public final class MenuListener implements Listener {

    private static final Map<Plugin, Sounds> SOUNDS = new ConcurrentHashMap<>();

    private final Plugin plugin;

    public MenuListener(Plugin plugin) {
        this.plugin = plugin;
    }

    /** The sounds whose {@code click} key plays on a click in a menu of this plug-in. */
    public static void useSounds(Plugin plugin, Sounds sounds) {
        SOUNDS.put(plugin, sounds);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Menu menu = ours(event.getView());
        if (menu == null) return;
        event.setCancelled(true);
        Sounds sounds = SOUNDS.get(plugin);
        if (sounds != null && event.getWhoClicked() instanceof Player player && menu.clickedTopInventory(event)) {
            sounds.play(player, "click");
        }
        menu.onClick(event);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (ours(event.getView()) != null) event.setCancelled(true);
    }

    private Menu ours(InventoryView view) {
        return view.getTopInventory().getHolder() instanceof Menu menu && menu.isOwnedBy(plugin) ? menu : null;
    }
}
