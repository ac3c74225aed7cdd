// Stand-in for Bukkit's org.bukkit.configuration.InvalidConfigurationException (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
