/* Stand-in for the Bukkit API's org.bukkit.event.Cancellable. */
package org.bukkit.event;

/** An event whose outcome can be stopped. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
