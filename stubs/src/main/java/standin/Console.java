/* Stand-in for a Bukkit server's console: text lines drive a Host. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/** Reads commands from standard input, one per line; after each line one tick passes. */
public final class Console {

    private static final String HELP = """
            /<command> | <player>: /<command> | <player>: <chat> | tab <player|console> <partial line>
            join <player> [op] | quit <player> | perm <player> <node> [true|false] | world <player> <name>
            item <player> <MATERIAL> [amount] | hold <player> <0-8> | dupe <player> | inv <player>
            use <player> [<block MATERIAL>] [sneak] | click <player> <raw slot> [shift] | craft|anvil <player>
            papi <player> <text> | eco <player> | eco cap <amount> | wait <seconds> | stop""";

    private Console() { }

    public static void main(String[] args) throws IOException {
        Host host = new Host(new File(args.length > 0 ? args[0] : "run"));
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The line "stop" is caught here and never reaches the plug-in's commands: it ends the
        // loop, as end of input does, and then the host disables the plug-in and the process
        // exits, much as a Bukkit server's stop command shuts the server down.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); host.tick()) {
            try {
                run(host, line);
            } catch (IndexOutOfBoundsException e) {
                System.out.println(HELP);
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        host.stop();
        System.exit(0);
    }

    private static void run(Host host, String line) {
        if (line.isBlank()) return;
        String[] w = line.trim().split("\\s+");
        if (w[0].startsWith("/")) {
            host.command(null, line.trim());
        } else if (w[0].endsWith(":")) {
            String said = line.substring(line.indexOf(':') + 1).trim();
            String player = w[0].substring(0, w[0].length() - 1);
            if (said.startsWith("/")) host.command(player, said); else host.chat(player, said);
        } else {
            switch (w[0]) {
                case "join" -> host.join(w[1], w.length > 2 && w[2].equals("op"));
                case "perm" -> host.perm(w[1], w[2], w.length < 4 || Boolean.parseBoolean(w[3]));
                case "tab" -> print(host.tab(w[1].equals("console") ? null : w[1], line.stripLeading().split(" +", 3)[2]));
                case "item" -> host.item(w[1], material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                case "hold" -> host.hold(w[1], Integer.parseInt(w[2]));
                case "dupe" -> host.dupe(w[1]);
                case "use" -> host.use(w[1], w.length > 2 && !w[2].equals("sneak") ? material(w[2]) : null,
                        w[w.length - 1].equals("sneak"));
                case "click" -> host.click(w[1], Integer.parseInt(w[2]), w.length > 3 && w[3].equals("shift"));
                case "craft" -> result(host.craft(w[1]));
                case "anvil" -> result(host.anvil(w[1]));
                case "world" -> host.world(w[1], w[2]);
                case "inv" -> print(host.inv(w[1]));
                case "papi" -> System.out.println(host.papi(w[1], line.trim().split("\\s+", 3)[2]));
                case "eco" -> {
                    if (w[1].equals("cap")) {
                        host.economy().setCap(Double.parseDouble(w[2]));
                    } else {
                        System.out.printf(Locale.ROOT, "%s: %.2f%n", w[1], host.economy().getBalance(host.offline(w[1])));
                    }
                }
                case "wait" -> host.waitSeconds(Double.parseDouble(w[1]));
                case "quit" -> host.quit(w[1]);
                default -> System.out.println(HELP);
            }
        }
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("unknown material " + name);
        return material;
    }

    private static void result(ItemStack item) {
        System.out.println(item == null ? "no result" : "result " + Host.describe(item));
    }

    private static void print(List<String> lines) {
        System.out.println(lines.isEmpty() ? "(none)" : String.join("\n", lines));
    }
}
