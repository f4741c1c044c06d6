package net.beltaza.voucher;

import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Reads and writes the persistent-data keys that mark an item as an issued voucher.
 */
public final class VoucherTags {

    private final NamespacedKey idKey;
    private final NamespacedKey serialKey;
    private final NamespacedKey issuedKey;
    private final NamespacedKey expiresKey;

    public VoucherTags(VoucherPlugin plugin) {
        idKey = new NamespacedKey(plugin, "voucher");
        serialKey = new NamespacedKey(plugin, "serial");
        issuedKey = new NamespacedKey(plugin, "issued");
        expiresKey = new NamespacedKey(plugin, "expires");
    }

    // ------------------------------------------------------------------
    // Reading
    // ------------------------------------------------------------------

    /**
     * The voucher an item carries, or {@code null} for anything that is not
     * one. A half-written container (an id without a serial) reads as "not a
     * voucher".
     */
    public VoucherTag read(ItemStack item) {
        // Air and items with no meta are never vouchers, so they are rejected before any meta is
        // read.
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String id = pdc.get(idKey, PersistentDataType.STRING);
        // Both id and serial must be present and non-empty; otherwise the item reads as not a
        // voucher.
        if (id == null || id.isEmpty()) {
            return null;
        }
        String serial = pdc.get(serialKey, PersistentDataType.STRING);
        if (serial == null || serial.isEmpty()) {
            return null;
        }
        // Missing timestamps read as 0, and an expires of 0 means the voucher never expires.
        Long issued = pdc.get(issuedKey, PersistentDataType.LONG);
        Long expires = pdc.get(expiresKey, PersistentDataType.LONG);
        return new VoucherTag(id, serial,
                issued == null ? 0L : issued,
                expires == null ? 0L : expires);
    }

    public boolean isVoucher(ItemStack item) {
        return read(item) != null;
    }

    // ------------------------------------------------------------------
    // Writing
    // ------------------------------------------------------------------

    /** Stamps {@code tag} onto {@code item} and sets its amount to one. */
    public ItemStack stamp(ItemStack item, VoucherTag tag) {
        ItemMeta meta = item.getItemMeta();
        // Without meta the item comes back unstamped, with its amount unchanged.
        if (meta == null) {
            return item;
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(idKey, PersistentDataType.STRING, tag.id());
        pdc.set(serialKey, PersistentDataType.STRING, tag.serial());
        pdc.set(issuedKey, PersistentDataType.LONG, tag.issued());
        pdc.set(expiresKey, PersistentDataType.LONG, tag.expires());
        // getItemMeta hands out a copy, so the changes only reach the item once it is set back.
        item.setItemMeta(meta);
        // Amount 1 keeps each serial on exactly one item.
        item.setAmount(1);
        return item;
    }

    /**
     * Strips the voucher identity off {@code item}, leaving it a plain item.
     */
    public ItemStack clear(ItemStack item) {
        if (item == null) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // All four keys are removed. read() already stops treating the item as a voucher once id
        // or serial is gone.
        pdc.remove(idKey);
        pdc.remove(serialKey);
        pdc.remove(issuedKey);
        pdc.remove(expiresKey);
        item.setItemMeta(meta);
        return item;
    }

    public static String newSerial() {
        // A random UUID string, 36 characters including hyphens.
        return UUID.randomUUID().toString();
    }
}
