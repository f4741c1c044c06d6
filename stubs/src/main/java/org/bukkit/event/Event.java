/* Stand-in for the Bukkit API's org.bukkit.event.Event: no handler lists, the plug-in manager finds the handlers. */
package org.bukkit.event;

/** Something that happened on the server. */
public abstract class Event {

    private final boolean async;

    protected Event() {
        this(false);
    }

    protected Event(boolean async) {
        this.async = async;
    }

    /** True when fired off the main thread. */
    public final boolean isAsynchronous() {
        return async;
    }
}
