/* Stand-in for the Bukkit API's org.bukkit.event.Event: no handler lists, the plug-in manager finds the handlers. */
package org.bukkit.event;

/** Something that happened on the server. */
public abstract class Event {

    /** Whether a part of an event may go ahead. */
    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
