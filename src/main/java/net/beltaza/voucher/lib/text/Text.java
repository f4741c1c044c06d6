package net.beltaza.voucher.lib.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/** Placeholders and colour codes. */
public final class Text {

    private Text() { }

    /**
     * Puts each value in place of its {@code %key%}. A placeholder without a value stays as typed,
     * and its closing {@code %} may open the next one, so {@code %d%d %h%h} gives {@code 1d 2h}.
     */
    public static String apply(String text, Map<String, String> values) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(text.length());
        int at = 0;
        while (at < text.length()) {
            int open = text.indexOf('%', at);
            int close = open < 0 ? -1 : text.indexOf('%', open + 1);
            if (close < 0) break;
            String value = values.get(text.substring(open + 1, close));
            if (value == null) {
                out.append(text, at, open + 1);
                at = open + 1;
            } else {
                out.append(text, at, open).append(value);
                at = close + 1;
            }
        }
        return out.append(text.substring(at)).toString();
    }

    /** {@link #apply(String, Map)} line by line. */
    public static List<String> apply(List<String> lines, Map<String, String> values) {
        List<String> out = new ArrayList<>(lines.size());
        for (String line : lines) out.add(apply(line, values));
        return out;
    }

    /** Turns {@code &} colour codes into colours. */
    public static String chat(String text) {
        return text == null ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }

    /** Colours an item name or lore line. */
    public static String item(String text) {
        return chat(text);
    }

    /** Removes colour codes, written with {@code &} or {@code §}. */
    public static String strip(String text) {
        return ChatColor.stripColor(chat(text));
    }

    /** Shows the coloured text in the player's action bar. */
    public static void actionBar(Player player, String text) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(chat(text)));
    }
}
