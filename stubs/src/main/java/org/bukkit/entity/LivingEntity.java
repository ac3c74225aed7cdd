// Stand-in for Paper's org.bukkit.entity.LivingEntity (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    Player getKiller();
}
