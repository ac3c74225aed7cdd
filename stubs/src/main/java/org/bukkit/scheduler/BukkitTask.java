// Stand-in for Paper's org.bukkit.scheduler.BukkitTask (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.scheduler;

public interface BukkitTask {
}
