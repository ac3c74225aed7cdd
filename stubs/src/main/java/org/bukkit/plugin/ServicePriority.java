// Stand-in for Paper's org.bukkit.plugin.ServicePriority (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}
