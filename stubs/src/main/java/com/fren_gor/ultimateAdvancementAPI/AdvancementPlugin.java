// Stand-in for UltimateAdvancementAPI's plug-in main class AdvancementPlugin (2.7.1), for building and testing without the real plug-in.
package com.fren_gor.ultimateAdvancementAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fren_gor.ultimateAdvancementAPI.advancement.Advancement;
import com.fren_gor.ultimateAdvancementAPI.events.PlayerLoadingCompletedEvent;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class AdvancementPlugin extends JavaPlugin implements Listener {
    private final Map<String, AdvancementTab> tabs = new LinkedHashMap<>();

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        tabs.clear();
    }

    synchronized AdvancementTab createTab(Plugin owner, String namespace) {
        if (tabs.containsKey(namespace)) throw new IllegalArgumentException("An AdvancementTab with '" + namespace + "' namespace already exists");
        AdvancementTab tab = new AdvancementTab(owner, namespace);
        tabs.put(namespace, tab);
        return tab;
    }

    private synchronized List<AdvancementTab> tabs() {
        return List.copyOf(tabs.values());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Fires PlayerLoadingCompletedEvent after a fixed one-tick delay. The library fires it
        // once the player's data has been loaded from its database.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            if (!player.isOnline()) return;
            PlayerLoadingCompletedEvent loaded = new PlayerLoadingCompletedEvent(player);
            Bukkit.getPluginManager().callEvent(loaded);
            for (AdvancementTab tab : tabs()) tab.getEventManager().callEvent(loaded);
        }, 1L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        for (AdvancementTab tab : tabs()) tab.hideTab(event.getPlayer());
    }

    /**
     * A test helper that the library's AdvancementPlugin lacks. Each line reads key "title"
     * progression/max, then granted or not granted.
     */
    public static List<String> describe(Player player) {
        List<String> lines = new ArrayList<>();
        if (Bukkit.getPluginManager().getPlugin("UltimateAdvancementAPI") instanceof AdvancementPlugin main) {
            for (AdvancementTab tab : main.tabs()) {
                if (!tab.isShownTo(player)) continue;
                for (Advancement a : tab.getAdvancements()) {
                    lines.add(a.getKey() + " \"" + a.getDisplay().getTitle() + "\" " + a.getProgression(player) + "/" + a.getMaxProgression()
                            + (a.isGranted(player) ? " granted" : " not granted"));
                }
            }
        }
        return lines;
    }
}
