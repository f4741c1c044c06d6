/* Stand-in for the Bukkit API's org.bukkit.ChatColor: only the colour-code helpers the plug-in calls. */
package org.bukkit;

import java.util.regex.Pattern;

/** Colour codes in chat text. */
public final class ChatColor {

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");

    private ChatColor() { }

    /** Turns {@code alt} + a code character into the section sign + that code in lower case. */
    public static String translateAlternateColorCodes(char alt, String text) {
        char[] b = text.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == alt && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    /** The text without any colour codes; null stays null. */
    public static String stripColor(String text) {
        return text == null ? null : STRIP.matcher(text).replaceAll("");
    }
}
