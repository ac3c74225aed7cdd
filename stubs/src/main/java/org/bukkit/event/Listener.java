// Stand-in for Paper's org.bukkit.event.Listener (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.event;

public interface Listener {
}
