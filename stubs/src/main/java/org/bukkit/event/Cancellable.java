// Stand-in for Paper's org.bukkit.event.Cancellable (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
}
