// Stand-in for UltimateAdvancementAPI's Advancement (2.7.1), for building and testing without the real plug-in.
package com.fren_gor.ultimateAdvancementAPI.advancement;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fren_gor.ultimateAdvancementAPI.AdvancementTab;
import com.fren_gor.ultimateAdvancementAPI.advancement.display.AdvancementDisplay;
import com.fren_gor.ultimateAdvancementAPI.util.AdvancementKey;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import standin.server.StandInPlayer;

public abstract class Advancement {
    private final AdvancementTab advancementTab;
    private final AdvancementKey key;
    private final AdvancementDisplay display;
    private final int maxProgression;
    private final Map<UUID, Integer> progression = new ConcurrentHashMap<>();

    Advancement(AdvancementTab advancementTab, String key, AdvancementDisplay display, int maxProgression) {
        if (maxProgression < 1) throw new IllegalArgumentException("Maximum progression cannot be <= 0");
        this.advancementTab = advancementTab;
        this.key = new AdvancementKey(advancementTab.getNamespace(), key);
        this.display = display;
        this.maxProgression = maxProgression;
    }

    public AdvancementTab getAdvancementTab() {
        return advancementTab;
    }

    public AdvancementKey getKey() {
        return key;
    }

    public AdvancementDisplay getDisplay() {
        return display;
    }

    public int getMaxProgression() {
        return maxProgression;
    }

    public int getProgression(Player player) {
        return progression.getOrDefault(player.getUniqueId(), 0);
    }

    public boolean isGranted(Player player) {
        return getProgression(player) >= maxProgression;
    }

    public int incrementProgression(Player player) {
        return setProgression(player, Math.min(getProgression(player) + 1, maxProgression));
    }

    public void grant(Player player) {
        setProgression(player, maxProgression);
    }

    public void revoke(Player player) {
        setProgression(player, 0);
    }

    private int setProgression(Player player, int value) {
        boolean granted = isGranted(player);
        progression.put(player.getUniqueId(), value);
        if (!granted && value >= maxProgression) onGrant(player);
        return value;
    }

    private void onGrant(Player player) {
        String title = display.getTitle();
        // Only a StandInPlayer gets a toast, recorded as its title. The library sends a real toast
        // to the player's client.
        if (display.doesShowToast() && player instanceof StandInPlayer standIn) standIn.showToast(title);
        if (display.doesAnnounceToChat()) {
            String message = "§a" + player.getName() + " has made the advancement §a[" + title + "]";
            for (Player online : Bukkit.getOnlinePlayers()) online.sendMessage(message);
        }
    }
}
