/*
 * Holds one voucher definition read from a configuration section: how its item looks, what a
 * redemption hands out and which limits apply. load() reads the section once into final fields,
 * preferring an encoded item-data string and falling back to an item section, and returns null
 * when neither yields an item. build() turns that template into a fresh single voucher item with
 * placeholders applied, while rewardItems(), neededSlots(), money(), commands() and messages()
 * serve redemption. Lore, commands and messages are copied out of the config, and reward items
 * leave only as clones.
 */
package net.beltaza.voucher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.voucher.lib.item.Items;
import net.beltaza.voucher.lib.text.Text;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One voucher definition: its item, its rewards and its requirements.
 */
public final class VoucherDef {

    private final String id;
    private final boolean enabled;
    private final String displayName;
    private final String permission;
    /**
     * -1 when the section sets no max-per-player.
     */
    private final int maxPerPlayer;
    private final long cooldownMillis;
    private final long lifetimeMillis;
    /**
     * Null when "confirm" is not set in the section, so confirm(fallback) can defer to the
     * plugin-wide default.
     */
    private final Boolean confirm;

    /**
     * At most one item source is used: a decoded captured item takes priority over itemSection in
     * build() and material().
     */
    private final ItemStack captured;
    private final ConfigurationSection itemSection;
    private final String name;
    private final List<String> lore;

    private final List<ItemStack> rewardItems;
    private final double money;
    private final List<String> commands;
    private final List<String> messages;
    private final String broadcast;

    /**
     * Private so that load() is the only way to build a definition.
     */
    private VoucherDef(String id, boolean enabled, String displayName, String permission,
                       int maxPerPlayer, long cooldownMillis, long lifetimeMillis, Boolean confirm,
                       ItemStack captured, ConfigurationSection itemSection, String name, List<String> lore,
                       List<ItemStack> rewardItems, double money, List<String> commands, List<String> messages,
                       String broadcast) {
        this.id = id;
        this.enabled = enabled;
        this.displayName = displayName;
        this.permission = permission;
        this.maxPerPlayer = maxPerPlayer;
        this.cooldownMillis = cooldownMillis;
        this.lifetimeMillis = lifetimeMillis;
        this.confirm = confirm;
        this.captured = captured;
        this.itemSection = itemSection;
        this.name = name;
        this.lore = lore;
        this.rewardItems = rewardItems;
        this.money = money;
        this.commands = commands;
        this.messages = messages;
        this.broadcast = broadcast;
    }

    /**
     * Load one voucher definition. Returns null when the section is missing or has no usable
     * item; the latter is logged.
     */
    public static VoucherDef load(ConfigurationSection section, String id, Logger logger) {
        // A missing section yields null without any log line.
        if (section == null) return null;

        ItemStack captured = null;
        String itemData = section.getString("item-data", "");
        if (itemData != null && !itemData.isEmpty()) {
            // A failed decode only logs; the method goes on and uses the item section when
            // present.
            captured = ItemCodec.decode(itemData);
            if (captured == null) {
                logger.warning("Voucher '" + id + "': item-data could not be read. The line is left "
                        + "untouched so it can be repaired; the `item:` section is used instead.");
            }
        }

        ConfigurationSection itemSection = section.getConfigurationSection("item");
        // Only when both sources are absent is the voucher dropped, e.g. a bad item-data with no
        // item section.
        if (captured == null && itemSection == null) {
            logger.warning("Voucher '" + id + "' has neither `item:` nor `item-data:` and cannot be shown "
                    + "to anybody. Skipped.");
            return null;
        }

        ConfigurationSection rewards = section.getConfigurationSection("rewards");
        // Without a rewards section every reward is empty or zero and broadcast is "".
        List<ItemStack> rewardItems = rewards == null ? List.of() : Items.readList(rewards, "items", logger);
        // Negative money is clamped to 0, so a value of -5 hands out nothing.
        double money = rewards == null ? 0 : Math.max(0, rewards.getDouble("money", 0));
        List<String> commands = rewards == null ? List.of() : new ArrayList<>(rewards.getStringList("commands"));
        List<String> messages = rewards == null ? List.of() : new ArrayList<>(rewards.getStringList("messages"));
        String broadcast = rewards == null ? "" : rewards.getString("broadcast", "");

        // Warn about a voucher that hands out nothing.
        if (rewardItems.isEmpty() && money <= 0 && commands.isEmpty()) {
            logger.warning("Voucher '" + id + "' hands out nothing: no items, no money, no commands. Redeeming it will only print its messages.");
        }

        // isSet distinguishes "confirm: false" from no key, which getBoolean alone would both read
        // as false.
        Boolean confirm = section.isSet("confirm") ? section.getBoolean("confirm") : null;
        return new VoucherDef(id, section.getBoolean("enabled", true),
                section.getString("display-name", id), section.getString("permission", ""),
                section.getInt("max-per-player", -1),
                TimeText.parse(section.getString("cooldown", "")),
                TimeText.parse(section.getString("lifetime", "")),
                confirm, captured, itemSection,
                section.getString("name", ""), new ArrayList<>(section.getStringList("lore")),
                rewardItems, money, commands, messages, broadcast == null ? "" : broadcast);
    }

    /**
     * Build one voucher item with the placeholders in {@code values} applied. The lines of
     * {@code extraLore} get the same placeholders and are appended after the item's own lore.
     */
    public ItemStack build(Map<String, String> values, List<String> extraLore, Logger logger) {
        // The captured item is cloned so the stored template is never modified; the item section
        // is read fresh with the placeholder values.
        ItemStack item = captured != null
                ? captured.clone()
                : Items.read(itemSection, logger, values);
        if (item == null) return null;

        // Always a single item.
        item.setAmount(1);

        ItemMeta meta = item.getItemMeta();
        // An item without meta is returned without name or lore changes.
        if (meta == null) return item;

        if (!name.isEmpty()) meta.setDisplayName(Text.item(Text.apply(name, values)));

        List<String> out = new ArrayList<>();
        // Configured lore replaces the item's existing lore; only when none is configured is the
        // existing lore kept, and extra lore is appended in both cases.
        if (!lore.isEmpty()) {
            for (String line : Text.apply(lore, values)) out.add(Text.item(line));
        } else if (meta.hasLore() && meta.getLore() != null) {
            // No lore of our own: keep the item's existing lore.
            out.addAll(meta.getLore());
        }
        for (String line : Text.apply(extraLore, values)) out.add(Text.item(line));
        // Lore is set only when there is some, so an item without lore is left without it.
        if (!out.isEmpty()) meta.setLore(out);

        item.setItemMeta(meta);
        return item;
    }

    /** Every item a redemption hands out, as copies. */
    public List<ItemStack> rewardItems() {
        // Each reward is cloned so callers can change or hand out the items without touching the
        // definition.
        List<ItemStack> out = new ArrayList<>(rewardItems.size());
        for (ItemStack item : rewardItems) out.add(item.clone());
        return out;
    }

    /**
     * How many inventory slots the reward items need, counting full stacks.
     */
    public int neededSlots() {
        int slots = 0;
        for (ItemStack item : rewardItems) {
            // Ceiling division per item, with the stack size floored at 1: 100 items of a 64-stack
            // need (100+63)/64 = 2 slots, 16 of a 16-stack need 1.
            int max = Math.max(1, item.getMaxStackSize());
            slots += (item.getAmount() + max - 1) / max;
        }
        return slots;
    }

    public double money() {
        return money;
    }

    public List<String> commands() {
        // Read-only views over the copied lists, so callers cannot change the definition.
        return Collections.unmodifiableList(commands);
    }

    public List<String> messages() {
        return Collections.unmodifiableList(messages);
    }

    public String broadcast() {
        return broadcast;
    }

    /** The material of the voucher's item, PAPER when none is known. */
    public Material material() {
        // A captured item's type wins; otherwise the section's material name is upper-cased and
        // matched, and an empty or unknown name falls back to PAPER.
        if (captured != null) return captured.getType();
        String raw = itemSection == null ? "" : itemSection.getString("material", "");
        Material found = raw.isEmpty() ? null : Material.matchMaterial(raw.toUpperCase(Locale.ROOT));
        return found == null ? Material.PAPER : found;
    }

    // --- accessors -------------------------------------------------------------------

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public String displayName() {
        return displayName;
    }

    /** {@link #displayName} with its colours stripped. */
    public String plainName() {
        return Text.strip(displayName);
    }

    public String permission() {
        return permission;
    }

    public int maxPerPlayer() {
        return maxPerPlayer;
    }

    public long cooldownMillis() {
        return cooldownMillis;
    }

    public long lifetimeMillis() {
        return lifetimeMillis;
    }

    public boolean confirm(boolean fallback) {
        // A confirm value set in the section overrides the fallback either way.
        return confirm == null ? fallback : confirm;
    }
}
