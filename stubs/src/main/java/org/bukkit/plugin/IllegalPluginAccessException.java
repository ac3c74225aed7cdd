// Stand-in for Paper's org.bukkit.plugin.IllegalPluginAccessException (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String message) {
        super(message);
    }
}
