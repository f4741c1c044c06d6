/*
 * Unit checks for the helpers: Text.apply placeholder filling, TimeText formatting and parsing,
 * ConfigFile loading and sharing, and Draft id and lore rules. Most run without any server state;
 * ConfigFile uses the running plug-in's data folder and log.
 */
package net.beltaza.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.beltaza.voucher.lib.config.ConfigFile;
import net.beltaza.voucher.lib.text.Text;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class RulesTest extends HostTest {

    @Test
    void textApplyKeepsUnknownPlaceholders() {
        // %d% becomes 1 and the following d stays literal, so "%d%d %h%h" gives "1d 2h".
        assertEquals("1d 2h", Text.apply("%d%d %h%h", Map.of("d", "1", "h", "2")));
        // Unknown %coins% and a lone "5%" are kept.
        assertEquals("%coins% 5% for Alex", Text.apply("%coins% 5% for %player%", Map.of("player", "Alex")));
        // Filled-in values are not scanned again: %player% becomes "%money%" and stays that way.
        assertEquals("%money% 5", Text.apply("%player% %money%", Map.of("player", "%money%", "money", "5")));
    }

    @Test
    void timeTextFormatsByLargestUnitAndParses() throws Exception {
        TimeText time = new TimeText(null);
        assertEquals("-", time.format(-1));
        assertEquals("0s", time.format(0));
        // 3725 s is 1 h 2 min 5 s; only the two largest units show, giving "1h 2m". 86461 s
        // likewise gives "1d 0h".
        assertEquals("1h 2m", time.format(3_725));
        assertEquals("1d 0h", time.format(86_400 + 61));
        YamlConfiguration padded = new YamlConfiguration();
        // A minutes format from the YAML, with padded fields, turns 125 s into 02:05.
        padded.loadFromString("minutes: '%mm%:%ss%'");
        assertEquals("02:05", new TimeText(padded).format(125));

        // parse returns milliseconds: 2h30m is 9,000,000. A bare " 90 " counts as seconds, 90,000
        // ms. "2W" is 14 days, 1,209,600,000 ms, so the unit letter is case-insensitive.
        assertEquals(9_000_000, TimeText.parse("2h30m"));
        assertEquals(90_000, TimeText.parse(" 90 "));
        assertEquals(1_209_600_000, TimeText.parse("2W"));
        // null, empty, words and negatives all parse to 0.
        for (String none : new String[] {null, "", "never", "-5", "soon"}) assertEquals(0, TimeText.parse(none), none);
    }

    @Test
    void configFileLoadsOnceSharesAndSurvivesBrokenYaml() throws Exception {
        // Unclosed YAML loads as an empty configuration and logs SEVERE rather than throwing.
        Files.writeString(data("x.yml").toPath(), "a: [1\n");
        host.clearTranscript();
        ConfigFile file = new ConfigFile(plugin, "x.yml").load(true);
        assertTrue(file.yaml().getKeys(true).isEmpty());
        assertSaid(host.transcript(), "[SEVERE] [SKVoucher] Could not read x.yml");

        Files.writeString(data("x.yml").toPath(), "a: 1\n");
        assertEquals(1, file.load(true).yaml().getInt("a"));
        Files.writeString(data("x.yml").toPath(), "a: 2\n");
        // load(false) keeps the cached 1; load(true) rereads and gets 2.
        assertEquals(1, file.load(false).yaml().getInt("a"));
        assertEquals(2, file.load(true).yaml().getInt("a"));

        // shared hands back one instance per plug-in and file name.
        ConfigFile shared = ConfigFile.shared(plugin, "x.yml");
        assertSame(shared, ConfigFile.shared(plugin, "x.yml"));
        assertNotSame(shared, ConfigFile.shared(plugin, "y.yml"));
        assertNotSame(shared, ConfigFile.shared(host.server().getPluginManager().getPlugin("Vault"), "x.yml"));
    }

    @Test
    void draftIdsAndLore() {
        Draft draft = Draft.blank();
        assertFalse(draft.complete());
        // Ids are trimmed and lowercased. An empty id, a hyphen, a non-ASCII letter or 33
        // characters is rejected and the earlier id is kept; 32 characters pass.
        assertTrue(draft.id(" Gift_1 "));
        assertEquals("gift_1", draft.id());
        for (String bad : new String[] {"", "a-b", "ä", "x".repeat(33)}) assertFalse(draft.id(bad), bad);
        assertEquals("gift_1", draft.id());
        assertTrue(draft.id("x".repeat(32)));

        // Lore is split on the separator and keeps the empty entry between ";;"; a blank input
        // clears the lore.
        draft.lore("a; b;;c", ";");
        assertEquals(List.of("a", "b", "", "c"), draft.lore());
        draft.lore(" ", ";");
        assertEquals(List.of(), draft.lore());
    }
}
