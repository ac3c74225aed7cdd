// Stand-in for Paper's org.bukkit.World (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }
}
