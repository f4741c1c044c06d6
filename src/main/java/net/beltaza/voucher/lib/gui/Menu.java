package net.beltaza.voucher.lib.gui;

import net.beltaza.voucher.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;

/** A chest menu for one viewer; {@link MenuListener} hands it its clicks. */
public abstract class Menu implements InventoryHolder {

    protected final Player viewer;
    private Inventory inventory;

    protected Menu(Player viewer) {
        this.viewer = viewer;
    }

    protected abstract String title();

    protected abstract int rows();

    protected abstract void draw();

    protected abstract void onClick(InventoryClickEvent event);

    /** Makes the inventory, draws it and opens it for the viewer. */
    public void open() {
        inventory = Bukkit.createInventory(this, rows() * 9, Text.chat(title()));
        draw();
        viewer.openInventory(inventory);
    }

    /** Draws the same inventory again. */
    public void refresh() {
        draw();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Whether the click was in this menu rather than in the player's own inventory. */
    protected boolean clickedTopInventory(InventoryClickEvent event) {
        return event.getClickedInventory() == inventory;
    }

    /** Whether this plug-in made the menu: its class comes from the plug-in's class loader. */
    public boolean isOwnedBy(Plugin plugin) {
        return getClass().getClassLoader() == plugin.getClass().getClassLoader();
    }
}
