/* Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion: only what the plug-in calls. */
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

/** Answers the placeholders {@code %<identifier>_<params>%}. */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered over a PlaceholderAPI reload. */
    public boolean persist() {
        return false;
    }

    /** The value for the params, or null when unknown. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
