// Stand-in for Paper's org.bukkit.event.player.PlayerJoinEvent (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player playerJoined) {
        super(playerJoined);
    }
}
