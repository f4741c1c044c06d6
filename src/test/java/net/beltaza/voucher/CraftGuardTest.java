/*
 * Checks that a voucher in the player's hand gets no crafting or anvil result while settings.yml
 * keeps block-crafting and block-anvil true, and that both results come back once the two settings
 * are false and the plug-in reloads. A null from host.craft or host.anvil is read as a withheld
 * result.
 */
package net.beltaza.voucher;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class CraftGuardTest extends HostTest {

    @Test
    void aVoucherGivesNoCraftingOrAnvilResultUnlessTheSettingsAllowIt() throws Exception {
        host.join("Alex", false);
        run(null, "voucher give Alex starter");
        assertNull(host.craft("Alex"));
        assertNull(host.anvil("Alex"));
        // Switching to slot 1 and filling it with plain paper shows the guard acts on the voucher,
        // not on its base material.
        host.hold("Alex", 1);
        host.item("Alex", Material.PAPER, 1);
        assertNotNull(host.craft("Alex"));
        assertNotNull(host.anvil("Alex"));
        // Back to slot 0, which holds the voucher, so the checks after the reload concern the
        // voucher itself.
        host.hold("Alex", 0);

        Path settings = data("settings.yml").toPath();
        // The replace only changes the file if the shipped settings.yml has these exact lines.
        Files.writeString(settings, Files.readString(settings)
                .replace("block-crafting: true", "block-crafting: false").replace("block-anvil: true", "block-anvil: false"));
        run(null, "voucher reload");
        assertNotNull(host.craft("Alex"));
        assertNotNull(host.anvil("Alex"));
    }
}
