// Stand-in for Paper's org.bukkit.event.player.PlayerChangedWorldEvent (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.event.player;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class PlayerChangedWorldEvent extends PlayerEvent {
    public PlayerChangedWorldEvent(Player player, World from) {
        super(player);
    }
}
