// Stand-in for Paper's org.bukkit.event.inventory.ClickType (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT
}
