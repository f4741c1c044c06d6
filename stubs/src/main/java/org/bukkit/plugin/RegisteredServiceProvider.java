/* Stand-in for the Bukkit API's org.bukkit.plugin.RegisteredServiceProvider: only what the plug-in calls. */
package org.bukkit.plugin;

/** A registered implementation of a service. */
public final class RegisteredServiceProvider<T> {

    private final T provider;

    public RegisteredServiceProvider(T provider) {
        this.provider = provider;
    }

    public T getProvider() {
        return provider;
    }
}
