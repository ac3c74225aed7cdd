// Stand-in for Paper's org.bukkit.plugin.PluginDescriptionFile (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.plugin;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;

    public PluginDescriptionFile(String pluginName, String pluginVersion) {
        this.name = pluginName;
        this.version = pluginVersion;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
