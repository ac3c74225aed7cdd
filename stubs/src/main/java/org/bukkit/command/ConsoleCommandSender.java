// Stand-in for Paper's org.bukkit.command.ConsoleCommandSender (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
