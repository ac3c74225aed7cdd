// Stand-in for Paper's org.bukkit.inventory.PlayerInventory (Paper 1.21 API; the 36 storage slots), for building and testing without a Paper server.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(InventoryType.PLAYER, 36, "Inventory");
    }
}
