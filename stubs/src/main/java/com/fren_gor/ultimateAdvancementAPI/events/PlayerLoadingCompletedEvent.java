// Stand-in for UltimateAdvancementAPI's PlayerLoadingCompletedEvent (2.7.1), for building and testing without the real plug-in.
package com.fren_gor.ultimateAdvancementAPI.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Unlike the real event, this one defines no static getHandlerList.
 */
public class PlayerLoadingCompletedEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;

    public PlayerLoadingCompletedEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
