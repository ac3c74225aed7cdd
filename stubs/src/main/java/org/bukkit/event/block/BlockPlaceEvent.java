// Stand-in for Paper's org.bukkit.event.block.BlockPlaceEvent (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Bukkit's version also holds the replaced state, the clicked block, the item, the hand and a
 * build flag; this one keeps only the block, the player and the cancel flag.
 */
public class BlockPlaceEvent extends Event implements Cancellable {
    private final Block placed;
    private final Player player;
    private boolean cancel;

    public BlockPlaceEvent(Block placedBlock, Player thePlayer) {
        this.placed = placedBlock;
        this.player = thePlayer;
    }

    public Block getBlock() {
        return placed;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
