// Stand-in for Paper's org.bukkit.command.TabCompleter (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
