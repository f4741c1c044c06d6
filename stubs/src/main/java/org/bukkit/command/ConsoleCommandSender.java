/* Stand-in for the Bukkit API's org.bukkit.command.ConsoleCommandSender. */
package org.bukkit.command;

import org.bukkit.ChatColor;
import org.bukkit.Server;

/** The server console: has every permission and prints messages plainly. */
public final class ConsoleCommandSender implements CommandSender {

    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
        for (String line : ChatColor.stripColor(message).split("\n")) server.print(line);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
