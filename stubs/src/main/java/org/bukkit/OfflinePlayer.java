// Stand-in for Paper's org.bukkit.OfflinePlayer (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    boolean isOp();
}
