/*
 * Holds the editor's working copy of one voucher, starting either blank or from a registered
 * voucher. The setters validate or normalise their input and leave the draft unchanged on rejected
 * input. Nothing reaches the voucher file until save. save renames first when the id changed, then
 * writes into the section for the current id. Defaults are written only when that section does not
 * yet exist.
 */
package net.beltaza.voucher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.beltaza.voucher.lib.text.Text;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Der Arbeitsstand im Editor. Gespeichert wird erst beim Bestaetigen.
 */
public final class Draft {

    /**
     * The only ids accepted: 1 to 32 characters from lowercase letters, digits and underscore.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_]{1,32}");

    /** {@code null} heisst: neuer Gutschein. Alles andere ist die bestehende ID. */
    private final String originalId;

    /**
     * Starts empty for a new voucher, so complete() stays false until a valid id is set.
     */
    private String id;
    private String displayName;
    /**
     * Base64 item data from ItemCodec. Null means no captured item.
     */
    private String itemData;
    private String materialName;
    private final List<String> lore;
    private final List<String> commands;

    private Draft(String originalId, String id, String displayName, String itemData, String materialName,
                  List<String> lore, List<String> commands) {
        this.originalId = originalId;
        this.id = id;
        this.displayName = displayName;
        this.itemData = itemData;
        this.materialName = materialName;
        this.lore = lore;
        this.commands = commands;
    }

    public static Draft blank() {
        // A new voucher has no original id, an empty id and name, no item data, and PAPER as its
        // material.
        return new Draft(null, "", "", null, "PAPER", new ArrayList<>(), new ArrayList<>());
    }

    /** Uebernimmt den Gutschein so wie er registriert ist. */
    public static Draft of(VoucherPlugin plugin, VoucherDef def) {
        // Item data, lore and commands come from the voucher's config section. Without a section,
        // they fall back to null and empty lists. The lists are copied, so editing them does not
        // touch the loaded config before save. Empty item data is stored as null.
        ConfigurationSection section = plugin.section(def.id());
        String itemData = section == null ? null : section.getString("item-data", null);
        List<String> lore = section == null ? new ArrayList<>() : new ArrayList<>(section.getStringList("lore"));
        List<String> commands = section == null
                ? new ArrayList<>() : new ArrayList<>(section.getStringList("rewards.commands"));
        return new Draft(def.id(), def.id(), def.displayName(),
                itemData == null || itemData.isEmpty() ? null : itemData,
                def.material().name(), lore, commands);
    }

    public boolean creating() { return originalId == null; }
    public String originalId() { return originalId; }
    public String id() { return id; }
    public String displayName() { return displayName; }
    public String materialName() { return materialName; }
    public List<String> lore() { return lore; }
    public List<String> commands() { return commands; }
    public String commandLine(String empty, String separator) { return commands.isEmpty() ? empty : String.join(separator, commands); }
    public String loreLine(String empty, String separator) { return lore.isEmpty() ? empty : String.join(separator, lore); }

    /** Nimmt nur IDs aus a-z, 0-9 und _ mit 1 bis 32 Zeichen an. */
    public boolean id(String value) {
        // Trimmed and lowercased before matching, so " Gift_1 " becomes "gift_1". A rejected value
        // leaves the current id unchanged.
        String clean = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (!ID.matcher(clean).matches()) return false;
        this.id = clean;
        return true;
    }

    public void displayName(String value) {
        this.displayName = value == null ? "" : value;
    }

    /** Uebernimmt den Gegenstand als Einzelstueck, ohne Gutschein-Markierung. */
    public boolean capture(VoucherTags tags, ItemStack stack) {
        // Air or no item is refused. The clone keeps the held stack untouched, and the amount is
        // forced to 1.
        if (stack == null || stack.getType().isAir()) return false;
        ItemStack clean = tags.clear(stack.clone());
        clean.setAmount(1);
        String data = ItemCodec.encode(clean);
        // If encoding fails, the previous item data and material stay in place.
        if (data == null) return false;
        this.itemData = data;
        this.materialName = clean.getType().name();
        return true;
    }

    public void addCommand(String command) {
        if (command == null || command.isBlank()) return;
        // Blank commands are ignored; the others are stored trimmed.
        commands.add(command.trim());
    }

    public void clearCommands() {
        commands.clear();
    }

    public void lore(String line, String separator) {
        // Replaces all lore lines. Blank input leaves the lore empty. The separator is quoted, so
        // it matches literally: "a; b" with ";" gives the lines "a" and "b".
        lore.clear();
        if (line == null || line.isBlank()) return;
        for (String part : line.split(Pattern.quote(separator))) {
            lore.add(part.trim());
        }
    }

    public boolean complete() {
        return ID.matcher(id).matches();
    }

    /** Schreibt den Stand in die Gutschein-Datei und speichert sie. */
    public void save(VoucherPlugin plugin) {
        YamlConfiguration yaml = plugin.vouchersFile().yaml();

        // Only an edited voucher whose id changed is renamed, before the new section is written.
        if (originalId != null && !originalId.equals(id)) {
            plugin.rename(originalId, id);
        }

        String base = "vouchers." + id;
        if (!yaml.isConfigurationSection(base)) {
            yaml.createSection(base);
            // Neue Sektionen bekommen die Standardwerte; bestehende Einstellungen bleiben unberuehrt.
            yaml.set(base + ".enabled", true);
            yaml.set(base + ".permission", "");
            yaml.set(base + ".max-per-player", -1);
            yaml.set(base + ".cooldown", "");
            yaml.set(base + ".lifetime", "");
            yaml.set(base + ".item.material", "PAPER");
            yaml.set(base + ".rewards.money", 0);
        }
        // An empty display name is saved as the id.
        yaml.set(base + ".display-name", displayName.isEmpty() ? id : displayName);
        yaml.set(base + ".lore", lore);
        yaml.set(base + ".rewards.commands", commands);
        // Without captured data, any item-data already in the section is left as it is.
        if (itemData != null && !itemData.isEmpty()) {
            yaml.set(base + ".item-data", itemData);
        }
        plugin.saveVouchers();
    }

    public String plainName() {
        return Text.strip(displayName);
    }
}
