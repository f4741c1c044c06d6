/*
 * Converts item stacks to Base64 text and back. encode writes the stack with Bukkit's object
 * stream. decode first tries that format, then the byte format read through
 * ItemStack.deserializeBytes, looked up by reflection because only some servers have it. Every
 * failure, and empty or null input, gives null rather than an exception.
 */
package net.beltaza.voucher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Base64;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Wandelt Gegenstaende in Base64-Text und zurueck. Was sich nicht lesen laesst, ergibt {@code null}.
 */
final class ItemCodec {

    private ItemCodec() { }

    static String encode(ItemStack stack) {
        // No item or air gives null instead of encoded text.
        if (stack == null || stack.getType().isAir()) return null;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(raw)) {
            out.writeObject(stack);
        } catch (Exception exception) {
            Bukkit.getLogger().warning("[SKVoucher] Gegenstand liess sich nicht speichern: "
                    + stack.getType() + " - " + exception);
            return null;
        }
        // The stream is closed by try-with-resources before the bytes are read, so the output is
        // complete.
        return Base64.getEncoder().encodeToString(raw.toByteArray());
    }

    static ItemStack decode(String encoded) {
        // No text means no item.
        if (encoded == null || encoded.isEmpty()) return null;
        byte[] data;
        try {
            // Text that is not valid Base64 gives null.
            data = Base64.getDecoder().decode(encoded);
        } catch (IllegalArgumentException broken) {
            return null;
        }
        // 1) Das Bukkit-Objektformat.
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(data))) {
            // Data that is readable but not an ItemStack also falls through to the second format.
            if (in.readObject() instanceof ItemStack item) return item;
        } catch (Exception notNative) {
            // Kein Bukkit-Format: weiter mit dem Paper-Format.
        }
        // 2) Das Paper-Format, gelesen ueber deserializeBytes.
        return paper(data);
    }

    /**
     * Per Reflection gesucht, weil {@code deserializeBytes} nur auf Paper-Servern existiert; sonst {@code null}.
     */
    private static final Method PAPER_LESER = suchePaperLeser();

    /**
     * Looked up once when the class loads; null when this server's ItemStack has no such method.
     */
    private static Method suchePaperLeser() {
        try {
            return ItemStack.class.getMethod("deserializeBytes", byte[].class);
        } catch (NoSuchMethodException keinPaper) {
            return null;
        }
    }

    private static ItemStack paper(byte[] data) {
        // Without the method there is no second format to try.
        if (PAPER_LESER == null) return null;
        try {
            // Static method, so the receiver is null. The array is cast to Object so it is passed
            // as one argument, not spread as varargs.
            return PAPER_LESER.invoke(null, (Object) data) instanceof ItemStack item ? item : null;
        } catch (ReflectiveOperationException | RuntimeException defekt) {
            Bukkit.getLogger().warning("[SKVoucher] Ein Eintrag im Paper-Format liess sich nicht lesen: " + defekt);
            return null;
        }
    }
}
