/* Stand-in for the Bukkit API's org.bukkit.inventory.Inventory: only what the plug-in calls. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/** A fixed number of item slots; an empty slot holds null. */
public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    /** The stack in the slot itself, or null when empty. */
    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    /** Stores a copy; null or air empties the slot. */
    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    /**
     * Tops up similar partial stacks first, then fills empty slots; returns by argument index
     * what did not fit.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null || item.getType().isAir()) continue;
            int rest = item.getAmount();
            int max = item.getMaxStackSize();
            for (int s = 0; s < slots.length && rest > 0; s++) {
                ItemStack at = slots[s];
                if (at != null && at.getAmount() < max && at.isSimilar(item)) {
                    int put = Math.min(rest, max - at.getAmount());
                    at.setAmount(at.getAmount() + put);
                    rest -= put;
                }
            }
            for (int s = 0; s < slots.length && rest > 0; s++) {
                if (slots[s] == null) {
                    slots[s] = item.clone();
                    slots[s].setAmount(Math.min(rest, max));
                    rest -= slots[s].getAmount();
                }
            }
            if (rest > 0) {
                ItemStack over = item.clone();
                over.setAmount(rest);
                left.put(i, over);
            }
        }
        return left;
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) return i;
        }
        return -1;
    }

    public void clear() {
        Arrays.fill(slots, null);
    }

    public boolean isEmpty() {
        return Arrays.stream(slots).allMatch(Objects::isNull);
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    /** Stand-in extra: the title the inventory was created with. */
    public String getTitle() {
        return title;
    }
}
