package net.beltaza.voucher;

import java.util.Map;

import net.beltaza.voucher.lib.SKModule;
import net.beltaza.voucher.lib.config.ConfigFile;
import net.beltaza.voucher.lib.platform.Startup;
import net.beltaza.voucher.lib.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Common base: loads settings.yml, starts the subclass, disables the plugin if
 * startup fails, and sends configured messages with prefix and placeholders.
 */
public abstract class VoucherBase extends SKModule {

    private static final String ACTIONBAR = "<actionbar>";

    private ConfigFile config;

    @Override
    public final void onEnable() {
        // settings.yml first, then the subclass starts
        config = new ConfigFile(this, "settings.yml").load(true);
        try {

            start();
            Startup.melde(this);
        } catch (Exception e) {
            getLogger().severe("Startup failed - check plugins/" + getName() + "/"
                    + config.realPath());
            e.printStackTrace();
            disableSelf();
        }
    }

    /** Here go your listeners, commands, tasks, storages. */
    protected abstract void start() throws Exception;

    /** Called on disable; override to clean up. */
    protected void stop() {

    }

    @Override
    public final void onDisable() {
        stop();
    }

    protected ConfigFile config() {
        return config;
    }

    // ---------------------------------------------------------------------
    // Messaging
    // ---------------------------------------------------------------------

    /**
     * reads messages.&lt;key&gt;, applies the placeholders and sends it. a leading
     * {@code <actionbar>} sends to the action bar; single-line messages get the prefix.
     */
    public void message(CommandSender empfaenger, String key, Map<String, String> values) {
        String vorlage = config.yaml().getString("messages." + key, "");
        // a missing or empty entry sends nothing, so a message is switched off by setting it to
        // "".
        if (vorlage==null||vorlage.isEmpty()) return;

        // ---------- Actionbar --------------------------
        if (vorlage.startsWith(ACTIONBAR)) {
            // the marker is cut off before placeholders are applied; non-players get the text in
            // chat without the prefix.
            String text = vorlage.substring(ACTIONBAR.length());
            if (empfaenger instanceof Player spieler) {
                Text.actionBar(spieler, Text.apply(text, values));
            } else {
                empfaenger.sendMessage(Text.chat(Text.apply(text, values)));
            }
            return;
        }

        // multi-line messages get no prefix. the prefix is prepended before placeholders are
        // applied, so it can use them as well.
        String prefix = vorlage.indexOf('\n')>=0 ? "" : config.yaml().getString("prefix", "");
        empfaenger.sendMessage(Text.chat(Text.apply(prefix+vorlage, values)));
    }

    public void message(CommandSender empfaenger, String key) {
        message(empfaenger, key, Map.of());
    }

}
