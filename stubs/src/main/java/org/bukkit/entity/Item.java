// Stand-in for Paper's org.bukkit.entity.Item (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();
}
