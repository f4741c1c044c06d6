/* Stand-in for the Bukkit API's org.bukkit.configuration.InvalidConfigurationException. */
package org.bukkit.configuration;

/** Thrown when a configuration's text cannot be read. */
public final class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
