// Stand-in for Bukkit's org.bukkit.configuration.ConfigurationSection (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    boolean contains(String path);

    boolean isConfigurationSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    ConfigurationSection createSection(String path);

    ConfigurationSection createSection(String path, Map<?, ?> map);

    Object get(String path);

    void set(String path, Object value);

    String getString(String path);

    int getInt(String path);

    List<String> getStringList(String path);
}
