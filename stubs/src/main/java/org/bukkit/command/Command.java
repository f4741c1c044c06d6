/* Stand-in for the Bukkit API's org.bukkit.command.Command: only what the plug-in calls. */
package org.bukkit.command;

/** A command, known by its name. */
public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
