// Stand-in for Paper's org.bukkit.command.Command (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.command;

public abstract class Command {
    private final String name;
    private final String usage;

    protected Command(String name, String usageMessage) {
        this.name = name;
        this.usage = usageMessage;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }
}
