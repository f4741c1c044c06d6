/*
 * Runs the voucher plugin. On start it loads the menu and voucher files and builds the shared
 * services. It then reads settings and menu layouts, opens the ledger on its configured storage,
 * and starts a timer that flushes the ledger. Last, it registers the listeners, the /voucher
 * command and, if present, the PlaceholderAPI expansion. Voucher definitions and settings sit in
 * fields that are replaced whole on reload, and other classes read them through the accessors.
 * Issuing builds an item from a VoucherDef, fills its placeholders through display, and stamps a
 * VoucherTag with a fresh serial onto it through VoucherTags.
 */
package net.beltaza.voucher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.beltaza.voucher.lib.config.ConfigFile;
import net.beltaza.voucher.lib.economy.EconomyHook;
import net.beltaza.voucher.lib.gui.Menu;
import net.beltaza.voucher.lib.gui.MenuConfig;
import net.beltaza.voucher.lib.gui.MenuListener;
import net.beltaza.voucher.lib.item.Items;
import net.beltaza.voucher.lib.platform.Scheduler;
import net.beltaza.voucher.lib.sound.Sounds;
import net.beltaza.voucher.lib.storage.StorageFactory;
import net.beltaza.voucher.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class VoucherPlugin extends VoucherBase {

    /**
     * Kept open after start so that reload can re-read each file in place, and so the editor can
     * save vouchers.yml through vouchersFile().
     */
    private ConfigFile vouchersFile;
    private ConfigFile adminFile;
    private ConfigFile confirmFile;
    private ConfigFile editFile;

    private MenuConfig adminMenu;
    private MenuConfig confirmMenu;
    private MenuConfig editCreateMenu;
    private MenuConfig editEditMenu;
    /**
     * Only the first character of menu.content-symbol is used; loadMenus falls back to '#' when
     * that setting is missing or empty.
     */
    private char adminContentSymbol = '#';
    private List<Integer> adminContentSlots = List.of();

    // ----- vouchers and services ------------------------------------------
    private List<VoucherDef> vouchers = List.of();
    /**
     * Keyed by the lower-cased section key, so voucher(id) finds a voucher whatever case the
     * caller uses.
     */
    private Map<String, VoucherDef> byId = Map.of();
    private VoucherTags tags;
    private Redeemer redeemer;
    private Ledger ledger;
    private Sounds sounds;
    private TimeText time;
    private EconomyHook economy;
    private ChatPrompt prompt;

    // ----- live settings, rebuilt on reload -------------------------------
    private List<String> blockedWorlds = List.of();
    private List<String> loreSuffix = List.of();
    private boolean confirmDefault = true;
    private boolean requireFreeSlots = true;
    private String menuPermission = "skvoucher.menu";
    private String givePermission = "skvoucher.give";
    private String editPermission = "skvoucher.edit";
    private String reloadPermission = "skvoucher.reload";
    private String usePermission = "skvoucher.use";

    /**
     * Holds the single running flush timer, so startFlushing can cancel the old one before it
     * schedules another.
     */
    private Scheduler.Task flushTask;

    @Override
    protected void start() {
        adminFile = new ConfigFile(this, "menu-admin.yml").load(true);
        confirmFile = new ConfigFile(this, "menu-confirm.yml").load(true);
        editFile = new ConfigFile(this, "menu-edit.yml").load(true);

        tags = new VoucherTags(this);
        redeemer = new Redeemer(this);
        economy = new EconomyHook(this);
        // Must run before the ready message, which reports economy.available().
        economy.hook();
        prompt = new ChatPrompt(this);

        // applySettings must run before MenuListener.useSounds and the ledger timer, because it
        // creates the Sounds instance they use; prompt already exists here, so its cancel words
        // and timeout get configured.
        loadVouchers();
        applySettings();
        loadMenus();

        // security.remember-redeemed defaults to true and security.forget-after-days to 0; both
        // are read only here, because reload does not rebuild the ledger.
        ledger = new Ledger(this,
                StorageFactory.baue(this, config().yaml().getConfigurationSection("storage")),
                config().yaml().getBoolean("security.remember-redeemed", true),
                config().yaml().getLong("security.forget-after-days", 0L));
        ledger.load();
        // Needs ledger to be set already, since the timer task calls ledger.flush() directly.
        startFlushing();

        MenuListener.useSounds(this, sounds);
        getServer().getPluginManager().registerEvents(new MenuListener(this), this);
        getServer().getPluginManager().registerEvents(new VoucherListener(this), this);
        getServer().getPluginManager().registerEvents(prompt, this);

        VoucherCommand vc = new VoucherCommand(this);
        PluginCommand cmd = getCommand("voucher");
        // getCommand returns null when plugin.yml does not declare the command; the plugin then
        // keeps running without /voucher.
        if (cmd != null) {
            cmd.setExecutor(vc);
            cmd.setTabCompleter(vc);
        } else {
            getLogger().warning("Command /voucher is missing from plugin.yml.");
        }

        // PlaceholderAPI — optional, and registered only when present.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            if (VoucherPlaceholders.register(this)) {
                getLogger().info("PlaceholderAPI hooked: %skvoucher_...% is available.");
            } else {
                getLogger().warning("PlaceholderAPI is installed but refused the expansion.");
            }
        }

        getLogger().info("SKVoucher ready - " + vouchers.size() + " voucher(s)"
                + (economy.available() ? ", Vault economy found." : ", no Vault economy."));
    }

    @Override
    protected void stop() {
        // The timer is cancelled before the final flush so no scheduled flush runs against a
        // ledger that is shutting down.
        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
        // A failure while closing menus is only logged, so the ledger below still gets its final
        // flush and shutdown.
        try {
            closeOurMenus();
        } catch (RuntimeException e) {
            getLogger().warning("Could not close the voucher menus on shutdown: " + e);
        }
        // ledger is null if start failed before the ledger was built.
        if (ledger != null) {
            ledger.flush();
            ledger.shutdown();
        }
    }

    // ---------------------------------------------------------------------
    // loading
    // ---------------------------------------------------------------------

    /** Opens vouchers.yml as a shared config file and builds the voucher list from it. */
    private void loadVouchers() {
        // Loaded with false, unlike the menu files, which are loaded with true.
        vouchersFile = ConfigFile.shared(this, "vouchers.yml").load(false);
        buildVouchers();
    }

    /** Re-builds the voucher list from the file already in memory. */
    private void buildVouchers() {
        ConfigurationSection root = vouchersFile.yaml().getConfigurationSection("vouchers");

        List<VoucherDef> built = new ArrayList<>();
        Map<String, VoucherDef> map = new LinkedHashMap<>();
        // A missing section leaves both collections empty, and the warning is the only signal.
        if (root == null) {
            getLogger().warning("vouchers.yml has no `vouchers:` section - there is nothing to hand out. "
                    + "Delete the file and restart to get the shipped one back.");
        } else {
            for (String key : root.getKeys(false)) {
                // The id is lower-cased before VoucherDef.load sees it, so it matches the
                // case-insensitive lookup in voucher(id).
                String id = key.toLowerCase(Locale.ROOT);
                // load returns null for a definition it rejects; that entry is skipped and the
                // rest still load.
                VoucherDef def = VoucherDef.load(root.getConfigurationSection(key), id, getLogger());
                if (def == null) {
                    continue; // invalid definition, skipped
                }
                built.add(def);
                map.put(id, def);
            }
        }
        // Both fields are replaced with immutable copies, so any list a caller got earlier from
        // vouchers() is never changed under it.
        vouchers = List.copyOf(built);
        byId = Map.copyOf(map);
    }

    private void loadMenus() {
        adminMenu = MenuConfig.load(adminFile.yaml(), "menu.layout", getLogger());
        String sym = adminFile.yaml().getString("menu.content-symbol", "#");
        // For example, "@x" gives '@', and an empty string gives '#'.
        adminContentSymbol = (sym == null || sym.isEmpty()) ? '#' : sym.charAt(0);
        // These slot indexes are where the admin menu places voucher entries; an empty list still
        // opens a window, just with no vouchers.
        adminContentSlots = adminMenu.layout().slotsOf(adminContentSymbol);
        if (adminContentSlots.isEmpty()) {
            getLogger().warning("menu-admin.yml has no '" + adminContentSymbol
                    + "' in its layout, so /voucher admin shows an empty window. "
                    + "Put the content symbol into menu.layout.");
        }

        confirmMenu = MenuConfig.load(confirmFile.yaml(), "menu.layout", getLogger());
        editCreateMenu = MenuConfig.load(editFile.yaml(), "menu.layout-create", getLogger());
        editEditMenu = MenuConfig.load(editFile.yaml(), "menu.layout-edit", getLogger());
    }

    private void applySettings() {
        YamlConfiguration cfg = config().yaml();
        sounds = new Sounds(cfg.getConfigurationSection("sounds"));
        time = new TimeText(cfg.getConfigurationSection("time"));
        blockedWorlds = List.copyOf(cfg.getStringList("redeem.blocked-worlds"));
        loreSuffix = List.copyOf(cfg.getStringList("voucher-item.lore"));
        confirmDefault = cfg.getBoolean("redeem.confirm", true);
        requireFreeSlots = cfg.getBoolean("redeem.require-free-slots", true);
        menuPermission = cfg.getString("command.menu-permission", "skvoucher.menu");
        givePermission = cfg.getString("command.give-permission", "skvoucher.give");
        editPermission = cfg.getString("command.edit-permission", "skvoucher.edit");
        reloadPermission = cfg.getString("command.reload-permission", "skvoucher.reload");
        usePermission = cfg.getString("command.use-permission", "skvoucher.use");
        // Skipped while prompt is unset; editor.timeout-seconds defaults to 60.
        if (prompt != null) {
            prompt.configure(cfg.getStringList("editor.cancel-words"), cfg.getInt("editor.timeout-seconds", 60));
        }
    }

    /** Reloads every configuration file. Returns the number of loaded vouchers. */
    public int reload() {
        // Open plugin menus are closed first, through per-player scheduled tasks, so nobody goes
        // on clicking a layout built from the old configuration.
        closeOurMenusSoon();
        config().load(true);
        adminFile.load(true);
        confirmFile.load(true);
        editFile.load(true);
        // Vouchers are re-read after config.yml and the menu files, then rebuilt, before the
        // settings and menus that may refer to them.
        vouchersFile.load(true);
        buildVouchers();
        applySettings();
        loadMenus();
        // applySettings always assigns a new Sounds, so this check only guards the listener
        // registration.
        if (sounds != null) {
            MenuListener.useSounds(this, sounds);
        }
        // Re-reads security.save-seconds, so a changed flush interval takes effect without a
        // restart.
        startFlushing();
        return vouchers.size();
    }

    /** (Re)starts the periodic {@link Ledger#flush()} at the interval currently
     *  configured, never more often than every 10 seconds. */
    private void startFlushing() {
        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
        // Seconds are clamped to at least 10, then turned into ticks at 20 per second: 5 becomes
        // 10 and then 200 ticks; the default 60 becomes 1200 ticks.
        long ticks = Math.max(10L, config().yaml().getLong("security.save-seconds", 60L)) * 20L;
        flushTask = Scheduler.timer(this, () -> ledger.flush(), ticks, ticks);
    }

    /**
     * Closes inventories right away in the calling thread; stop uses this version.
     */
    private void closeOurMenus() {
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (isOurs(online)) {
                online.closeInventory();
            }
        }
    }

    private void closeOurMenusSoon() {
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Each close is scheduled on that player's own scheduler, and the task checks again
            // that the player is online and still has one of our menus open, because either can
            // change before the task runs.
            Scheduler.atEntity(this, online, () -> {
                if (online.isOnline() && isOurs(online)) {
                    online.closeInventory();
                }
            });
        }
    }

    private boolean isOurs(Player player) {
        // True only when the top inventory's holder is a Menu that reports this plugin as its
        // owner, so other plugins' menus are left open.
        return player.getOpenInventory().getTopInventory().getHolder() instanceof Menu menu
                && menu.isOwnedBy(this);
    }

    // ---------------------------------------------------------------------
    // voucher item building
    // ---------------------------------------------------------------------

    /** Creates a voucher item with a fresh serial number. */
    public ItemStack issue(VoucherDef def) {
        long now = System.currentTimeMillis();
        // An expiry of 0 marks a voucher that never expires; with a lifetime of 3600000 ms issued
        // at time T, the expiry is T + 3600000.
        long expires = def.lifetimeMillis() > 0 ? now + def.lifetimeMillis() : 0L;
        VoucherTag tag = new VoucherTag(def.id(), VoucherTags.newSerial(), now, expires);
        Map<String, String> vars = display(def, tag);
        // A null item means the definition could not be built; the caller gets null, and give
        // stops on it.
        ItemStack item = def.build(vars, loreSuffix, getLogger());
        if (item == null) {
            return null;
        }
        // stamp writes the id, serial, issue time and expiry into persistent data and sets the
        // stack size to one.
        return tags.stamp(item, tag);
    }

    /** A non-stamped, unserialled preview — for GUIs that show what a voucher
     *  looks like without handing one out. */
    public ItemStack preview(VoucherDef def) {
        Map<String, String> vars = display(def, null);
        ItemStack item = def.build(vars, loreSuffix, getLogger());
        // Shows a barrier instead of returning null, so a GUI slot is never left empty by a broken
        // definition.
        return item == null ? new ItemStack(Material.BARRIER) : item;
    }

    public Map<String, String> display(VoucherDef def, VoucherTag tag) {
        Map<String, String> values = new HashMap<>();
        // Without a tag, both serial placeholders show voucher-item.preview-serial.
        String unissued = config().yaml().getString("voucher-item.preview-serial", "--------");
        values.put("voucher", def.displayName());
        values.put("voucher_id", def.id());
        values.put("serial", tag == null ? unissued : tag.serial());
        values.put("serial_short", tag == null ? unissued : tag.shortSerial());
        values.put("money", EconomyHook.format(def.money()));

        // Without a tag, the full lifetime in seconds is shown: 90000 ms gives 90, and no lifetime
        // gives -1; with a tag, secondsLeft gives -1 for vouchers that never expire and never less
        // than 0.
        long seconds = tag == null
                ? (def.lifetimeMillis() > 0 ? def.lifetimeMillis() / 1000L : -1L)
                : tag.secondsLeft(System.currentTimeMillis());
        values.put("time", time.format(seconds));
        // expiry.line has %time% filled in for timed vouchers; untimed ones get expiry.none, which
        // defaults to an empty string.
        values.put("expires", (tag == null ? def.lifetimeMillis() > 0 : tag.timed())
                ? Text.apply(config().yaml().getString("expiry.line", "Expires in %time%"),
                        Map.of("time", time.format(seconds)))
                : config().yaml().getString("expiry.none", ""));
        return values;
    }

    /** Hands a player {@code amount} fresh, individually-serialled vouchers. */
    public int give(Player player, VoucherDef def, int amount) {
        int given = 0;
        // Each pass issues a new serial; an amount of 0 or less gives nothing.
        for (int i = 0; i < amount; i++) {
            ItemStack voucher = issue(def);
            if (voucher == null) {
                // Stops at the first item that cannot be built; the return value counts only the
                // items actually handed over.
                break;
            }
            Items.give(player, voucher);
            given++;
        }
        return given;
    }

    // ---------------------------------------------------------------------
    // voucher editing
    // ---------------------------------------------------------------------

    public ConfigFile vouchersFile() {
        return vouchersFile;
    }

    public ConfigurationSection section(String id) {
        return vouchersFile.yaml().getConfigurationSection("vouchers." + id);
    }

    /** Saves {@link #vouchersFile()} and rebuilds the voucher list from it. */
    public void saveVouchers() {
        vouchersFile.save();
        buildVouchers();
    }

    /** Moves a voucher's section to a new id in memory; nothing is saved. */
    public void rename(String oldId, String newId) {
        ConfigurationSection old = section(oldId);
        // Does nothing if the old id has no section or the id is unchanged.
        if (old == null || oldId.equals(newId)) {
            return;
        }
        // The section is copied before the old path is cleared, so its contents are never only in
        // the removed section.
        copy(old, vouchersFile.yaml().createSection("vouchers." + newId));
        vouchersFile.yaml().set("vouchers." + oldId, null);
    }

    private static void copy(ConfigurationSection from, ConfigurationSection to) {
        for (String key : from.getKeys(false)) {
            Object value = from.get(key);
            // Nested sections are recreated level by level instead of being set as objects, so the
            // new path gets its own section tree.
            if (value instanceof ConfigurationSection section) {
                copy(section, to.createSection(key));
            } else {
                to.set(key, value);
            }
        }
    }

    public void deleteVoucher(String id) {
        // Setting a path to null removes it from the YAML; saveVouchers then writes the file and
        // rebuilds the list and the lookup map.
        vouchersFile.yaml().set("vouchers." + id, null);
        saveVouchers();
    }

    // ---------------------------------------------------------------------
    // accessors
    // ---------------------------------------------------------------------

    public VoucherTags tags() {
        return tags;
    }

    public Redeemer redeemer() {
        return redeemer;
    }

    public Ledger ledger() {
        return ledger;
    }

    public EconomyHook economy() {
        return economy;
    }

    public TimeText time() {
        return time;
    }

    public ChatPrompt prompt() {
        return prompt;
    }

    public List<VoucherDef> vouchers() {
        return vouchers;
    }

    public VoucherDef voucher(String id) {
        // A null id returns null instead of failing on toLowerCase.
        return id == null ? null : byId.get(id.toLowerCase(Locale.ROOT));
    }

    public MenuConfig adminMenuConfig() {
        return adminMenu;
    }

    public MenuConfig confirmMenuConfig() {
        return confirmMenu;
    }

    public MenuConfig editMenuConfig(boolean create) {
        return create ? editCreateMenu : editEditMenu;
    }

    public ConfigFile editFile() {
        return editFile;
    }

    public ConfigFile adminFile() {
        return adminFile;
    }

    public char adminContentSymbol() {
        return adminContentSymbol;
    }

    public List<Integer> adminContentSlots() {
        return adminContentSlots;
    }

    public List<String> loreSuffix() {
        return loreSuffix;
    }

    public boolean confirmDefault() {
        return confirmDefault;
    }

    public boolean requireFreeSlots() {
        return requireFreeSlots;
    }

    public boolean blockedWorld(String world) {
        for (String name : blockedWorlds) {
            // Comparison ignores case; a null world name matches nothing.
            if (name.equalsIgnoreCase(world)) {
                return true;
            }
        }
        return false;
    }

    public void openAdmin(Player player) {
        new AdminMenu(this, player, 0, SortMode.NAME_AZ, "").open();
        playSound(player, "menu-open");
    }

    // ---------------------------------------------------------------------
    // feedback
    // ---------------------------------------------------------------------

    public void playSound(Player player, String key) {
        if (sounds != null) {
            sounds.play(player, key);
        }
    }

    public boolean allowed(CommandSender sender, String permission) {
        // A null or empty permission setting lets any sender through.
        return permission == null || permission.isEmpty() || sender.hasPermission(permission);
    }

    public void denied(CommandSender sender) {
        message(sender, "no-permission");
        if (sender instanceof Player player) {
            playSound(player, "denied");
        }
    }

    /** Tells a player why an item did not redeem. */
    public void explain(Player player, Redeemer.Result result, VoucherDef def, VoucherTag tag) {
        // Success and REFUSED send no message here.
        if (result.ok() || result == Redeemer.Result.REFUSED) {
            return;
        }
        Map<String, String> values = new HashMap<>();
        values.put("player", player.getName());
        // Without a definition, the tag's id stands in for both name and id, and "?" is used when
        // there is no tag either.
        values.put("voucher", def == null ? (tag == null ? "?" : tag.id()) : def.displayName());
        values.put("voucher_id", def == null ? (tag == null ? "?" : tag.id()) : def.id());
        values.put("serial", tag == null ? "" : tag.serial());
        values.put("serial_short", tag == null ? "" : tag.shortSerial());
        if (def != null) {
            values.put("max", String.valueOf(def.maxPerPlayer()));
            // The time placeholder shows the player's remaining cooldown for this voucher, as
            // formatted by TimeText.
            values.put("time", time.format(redeemer.cooldownLeft(player, def)));
        } else {
            // Without a definition there is no limit or cooldown to report, so fixed values fill
            // the placeholders.
            values.put("max", "0");
            values.put("time", time.none());
        }
        message(player, result.messageKey(), values);
        playSound(player, "denied");
    }

    /**
     * These permission nodes come from the command section of config.yml and change on reload; an
     * empty value opens the action to everyone through allowed.
     */
    public String menuPermission() {
        return menuPermission;
    }

    public String givePermission() {
        return givePermission;
    }

    public String editPermission() {
        return editPermission;
    }

    public String reloadPermission() {
        return reloadPermission;
    }

    public String usePermission() {
        return usePermission;
    }
}
