/* Stand-in for the Bukkit API's org.bukkit.command.CommandSender: only what the plug-in calls. */
package org.bukkit.command;

/** Whoever runs a command: a player or the console. */
public interface CommandSender {

    String getName();

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
