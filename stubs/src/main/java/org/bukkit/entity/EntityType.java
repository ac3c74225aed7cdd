// Stand-in for Paper's org.bukkit.entity.EntityType (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, COW, PIG, SHEEP, CHICKEN, PLAYER, ITEM
}
