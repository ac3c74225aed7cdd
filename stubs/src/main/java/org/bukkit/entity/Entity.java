// Stand-in for Paper's org.bukkit.entity.Entity (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    Location getLocation();

    World getWorld();
}
