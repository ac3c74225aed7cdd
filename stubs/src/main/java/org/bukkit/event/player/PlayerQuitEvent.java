// Stand-in for Paper's org.bukkit.event.player.PlayerQuitEvent (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player who) {
        super(who);
    }
}
