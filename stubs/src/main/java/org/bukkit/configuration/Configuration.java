// Stand-in for Bukkit's org.bukkit.configuration.Configuration (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {
}
