// Stand-in for Paper's org.bukkit.event.inventory.InventoryType (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, DISPENSER, DROPPER, FURNACE, BLAST_FURNACE, SMOKER, HOPPER, SHULKER_BOX, BARREL, ENDER_CHEST, PLAYER, CRAFTING
}
