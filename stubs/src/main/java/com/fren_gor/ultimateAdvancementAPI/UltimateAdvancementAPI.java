// Stand-in for UltimateAdvancementAPI's UltimateAdvancementAPI (2.7.1), for building and testing without the real plug-in.
package com.fren_gor.ultimateAdvancementAPI;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class UltimateAdvancementAPI {
    private final AdvancementPlugin main;
    private final Plugin plugin;

    private UltimateAdvancementAPI(AdvancementPlugin main, Plugin plugin) {
        this.main = main;
        this.plugin = plugin;
    }

    public static UltimateAdvancementAPI getInstance(Plugin plugin) {
        if (plugin == null) throw new IllegalArgumentException("Plugin is null");
        return Bukkit.getPluginManager().getPlugin("UltimateAdvancementAPI") instanceof AdvancementPlugin main && main.isEnabled()
                ? new UltimateAdvancementAPI(main, plugin) : null;
    }

    public AdvancementTab createAdvancementTab(String namespace) {
        return main.createTab(plugin, namespace);
    }
}
