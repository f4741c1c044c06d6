package net.beltaza.voucher.lib.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Helpers over the online players. */
public final class Players {

    private Players() { }

    /** Names of the online players the sender can see; the console sees all. */
    public static List<String> visibleNames(CommandSender sender) {
        List<String> names = new ArrayList<>();
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!(sender instanceof Player viewer) || viewer.canSee(online)) names.add(online.getName());
        }
        return names;
    }

    /** Runs the action for every online player. */
    public static void each(Plugin plugin, Consumer<Player> action) {
        for (Player online : List.copyOf(Bukkit.getOnlinePlayers())) action.accept(online);
    }
}
