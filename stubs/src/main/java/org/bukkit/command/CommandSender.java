// Stand-in for Paper's org.bukkit.command.CommandSender (Paper 1.21 API, with Permissible's members), for building and testing without a Paper server.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);

    boolean isOp();
}
