// Stand-in for Paper's org.bukkit.event.EventPriority (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.event;

public enum EventPriority {
    NORMAL, MONITOR
}
