package net.beltaza.voucher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Starts the plug-in on the stand-in server, as the console does, in a fresh run folder. */
abstract class HostTest {

    @TempDir
    File run;
    Host host;
    VoucherPlugin plugin;

    @BeforeEach
    void startServer() {
        host = new Host(run);
        plugin = (VoucherPlugin) host.start();
    }

    @AfterEach
    void stopServer() {
        host.stop();
    }

    /** Stops the server and starts a new one on the same run folder. */
    void restart() {
        host.stop();
        host = new Host(run);
        plugin = (VoucherPlugin) host.start();
    }

    /** Runs the player's (null: the console's) command line and one tick; returns what was printed. */
    List<String> run(String player, String line) {
        host.clearTranscript();
        host.command(player, line);
        host.tick();
        return host.transcript();
    }

    /** Right-clicks the air with the held item and runs one tick; returns what was printed. */
    List<String> use(String player) {
        host.clearTranscript();
        host.use(player, null, false);
        host.tick();
        return host.transcript();
    }

    /** A file in the plug-in's data folder. */
    File data(String name) {
        return new File(run, "plugins/SKVoucher/" + name);
    }

    /** Replaces vouchers.yml with the given {@code vouchers:} section and reloads. */
    void vouchers(String yaml) throws IOException {
        Files.writeString(data("vouchers.yml").toPath(), "vouchers:\n" + yaml);
        run(null, "voucher reload");
    }

    static void assertSaid(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(line -> line.contains(text)), () -> "no \"" + text + "\" in " + out);
    }

    static void assertNotSaid(List<String> out, String text) {
        assertTrue(out.stream().noneMatch(line -> line.contains(text)), () -> "\"" + text + "\" in " + out);
    }
}
