/*
 * Turns a count of seconds into text by choosing one configurable template by the largest nonzero
 * unit and filling in its unit values, and separately turns duration text such as 2h30m into
 * milliseconds. The templates are read once in the constructor, and each falls back to a built-in
 * default when the section or key is missing. Formatting and parsing share no state.
 */
package net.beltaza.voucher;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import net.beltaza.voucher.lib.text.Text;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Formats durations with configurable templates and parses duration text.
 */
public final class TimeText {

    private final String days, hours, minutes, seconds, none;

    public TimeText(ConfigurationSection section) {
        this.days = lies(section, "days", "%d%d %h%h");
        this.hours = lies(section, "hours", "%h%h %m%m");
        this.minutes = lies(section, "minutes", "%m%m %s%s");
        this.seconds = lies(section, "seconds", "%s%s");
        this.none = lies(section, "none", "-");
    }

    private static String lies(ConfigurationSection section, String key, String fallback) {
        return section == null ? fallback : section.getString(key, fallback);
    }

    /** Formats a number of seconds; a negative value gives the "none" text. */
    public String format(long sekunden) {
        if (sekunden < 0) return none;

        // Splits the seconds into units; 90061 gives 1 day, 1 hour, 1 minute and 1 second.
        long tage = sekunden / 86_400;
        long stunden = sekunden % 86_400 / 3_600;
        long minuten = sekunden % 3_600 / 60;
        long sek = sekunden % 60;

        // The largest nonzero unit picks the template, so 3700 seconds uses the hours template and
        // 0 seconds falls through to the seconds template.
        String vorlage = tage > 0 ? days
                : stunden > 0 ? hours
                : minuten > 0 ? minutes
                : seconds;

        // Each unit is stored twice, plain under one letter and padded to two digits under the
        // doubled letter, so 5 also appears as 05.
        Map<String, String> zahlen = new HashMap<>(12);
        zahlen.put("d", String.valueOf(tage));
        zahlen.put("h", String.valueOf(stunden));
        zahlen.put("m", String.valueOf(minuten));
        zahlen.put("s", String.valueOf(sek));
        zahlen.put("dd", pad(tage));
        zahlen.put("hh", pad(stunden));
        zahlen.put("mm", pad(minuten));
        zahlen.put("ss", pad(sek));

        return Text.apply(vorlage, zahlen);
    }

    public String none() {
        return none;
    }

    private static String pad(long wert) {
        return wert < 10 ? "0" + wert : String.valueOf(wert);
    }

    // duration text -> milliseconds

    private static final Pattern TEIL = Pattern.compile("(\\d+)\\s*([smhdw])");

    /**
     * Parses durations like {@code 30m}, {@code 2h30m}, {@code 1d} or {@code 90}
     * (bare number: seconds) into milliseconds. Empty text, {@code never},
     * {@code none} and {@code nie} give {@code 0}.
     */
    public static long parse(String text) {
        if (text == null) return 0;
        // Trimming and lowercasing with the root locale lets " 2H " parse the same as 2h.
        String klein = text.trim().toLowerCase(java.util.Locale.ROOT);
        if (klein.isEmpty() || klein.equals("never") || klein.equals("none")
                || klein.equals("nie")) {
            return 0;
        }

        java.util.regex.Matcher m = TEIL.matcher(klein);
        long sekunden = 0;
        boolean gefunden = false;
        // Every number-unit pair found anywhere in the text is added up, and characters between
        // pairs are skipped; 2h30m gives 7200 + 1800 = 9000 seconds.
        while (m.find()) {
            gefunden = true;
            long zahl = Long.parseLong(m.group(1));
            sekunden += switch (m.group(2).charAt(0)) {
                case 's' -> zahl;
                case 'm' -> zahl * 60;
                case 'h' -> zahl * 3_600;
                case 'd' -> zahl * 86_400;
                case 'w' -> zahl * 604_800;
                default -> 0;
            };
        }

        // The whole text is read as plain seconds only when no pair matched, so 90 gives 90000 ms
        // and 5x gives 0. A negative number such as -3 parses here but is clamped to 0 below.
        if (!gefunden) {
            try {
                sekunden = Long.parseLong(klein);   // bare number: seconds
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return Math.max(0, sekunden) * 1_000;
    }
}
