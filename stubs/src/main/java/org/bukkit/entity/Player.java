// Stand-in for Paper's org.bukkit.entity.Player (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    void sendActionBar(String message);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
