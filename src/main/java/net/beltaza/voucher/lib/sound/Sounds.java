package net.beltaza.voucher.lib.sound;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/** The sounds named in the {@code sounds} section, by key. */
public final class Sounds {

    private final Map<String, Sound> byKey = new HashMap<>();

    /** Reads every key once; an unknown sound name is logged here and plays nothing. */
    public Sounds(ConfigurationSection section) {
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            String name = section.getString(key, "").trim();
            if (name.isEmpty()) continue;
            try {
                byKey.put(key, Sound.valueOf(name.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException unknown) {
                Bukkit.getLogger().warning("Unknown sound '" + name + "' under sounds." + key + ".");
            }
        }
    }

    /** Plays the sound of {@code key} at the player; a blank or missing key plays nothing. */
    public void play(Player player, String key) {
        Sound sound = byKey.get(key);
        if (sound != null) player.playSound(player.getLocation(), sound, 1f, 1f);
    }
}
