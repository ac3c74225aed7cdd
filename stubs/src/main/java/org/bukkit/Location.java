// Stand-in for Paper's org.bukkit.Location (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit;

import java.util.Objects;

/**
 * Equality and hashing use the world and floored block coordinates, so two points in one block are
 * equal; Bukkit compares exact coordinates, yaw and pitch.
 */
public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location l && Objects.equals(world, l.world)
                && getBlockX() == l.getBlockX() && getBlockY() == l.getBlockY() && getBlockZ() == l.getBlockZ();
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, getBlockX(), getBlockY(), getBlockZ());
    }

    @Override
    public String toString() {
        return (world == null ? "?" : world.getName()) + " " + getBlockX() + " " + getBlockY() + " " + getBlockZ();
    }
}
