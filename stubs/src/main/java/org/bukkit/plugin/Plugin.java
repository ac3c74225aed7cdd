// Stand-in for Paper's org.bukkit.plugin.Plugin (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    PluginDescriptionFile getDescription();

    File getDataFolder();

    FileConfiguration getConfig();

    InputStream getResource(String filename);

    void saveDefaultConfig();

    void saveResource(String resourcePath, boolean replace);

    void reloadConfig();

    Logger getLogger();

    boolean isEnabled();

    void onEnable();

    void onDisable();
}
