// Stand-in for Paper's org.bukkit.command.CommandExecutor (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
