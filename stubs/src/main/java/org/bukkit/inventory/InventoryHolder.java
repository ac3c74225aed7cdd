// Stand-in for Paper's org.bukkit.inventory.InventoryHolder (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.inventory;

public interface InventoryHolder {
}
