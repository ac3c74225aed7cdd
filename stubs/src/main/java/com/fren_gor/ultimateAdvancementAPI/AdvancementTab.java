// Stand-in for UltimateAdvancementAPI's AdvancementTab (2.7.1), for building and testing without the real plug-in.
package com.fren_gor.ultimateAdvancementAPI;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fren_gor.eventManagerAPI.EventManager;
import com.fren_gor.ultimateAdvancementAPI.advancement.Advancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.BaseAdvancement;
import com.fren_gor.ultimateAdvancementAPI.advancement.RootAdvancement;
import com.fren_gor.ultimateAdvancementAPI.util.AdvancementKey;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class AdvancementTab {
    private final String namespace;
    private final EventManager eventManager;
    private final Map<AdvancementKey, Advancement> advancements = new LinkedHashMap<>();
    private final Set<UUID> viewers = ConcurrentHashMap.newKeySet();
    private boolean initialised;

    AdvancementTab(Plugin owner, String namespace) {
        this.namespace = namespace;
        eventManager = new EventManager(owner);
    }

    public String getNamespace() {
        return namespace;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public void registerAdvancements(RootAdvancement rootAdvancement, BaseAdvancement... advancements) {
        if (initialised) throw new IllegalStateException("Tab " + namespace + " is already initialised");
        Map<AdvancementKey, Advancement> all = new LinkedHashMap<>();
        all.put(rootAdvancement.getKey(), rootAdvancement);
        for (BaseAdvancement advancement : advancements) {
            if (all.put(advancement.getKey(), advancement) != null) throw new IllegalArgumentException("Duplicated advancement " + advancement.getKey());
        }
        for (Advancement advancement : all.values()) {
            if (advancement.getAdvancementTab() != this) throw new IllegalArgumentException("Advancement " + advancement.getKey() + " belongs to another tab");
            if (advancement instanceof BaseAdvancement base && !all.containsValue(base.getParent())) throw new IllegalArgumentException("Parent of " + advancement.getKey() + " is not registered");
        }
        this.advancements.putAll(all);
        initialised = true;
    }

    public Set<AdvancementKey> getAdvancementsNamespacedKeys() {
        return Collections.unmodifiableSet(advancements.keySet());
    }

    public Collection<Advancement> getAdvancements() {
        return Collections.unmodifiableCollection(advancements.values());
    }

    /**
     * Only records viewer UUIDs for isShownTo. The library's showTab also sends the tab's
     * advancements to each player's client.
     */
    public void showTab(Player... players) {
        if (!initialised) throw new IllegalStateException("Tab " + namespace + " is not initialised");
        for (Player player : players) viewers.add(player.getUniqueId());
    }

    void hideTab(Player player) {
        viewers.remove(player.getUniqueId());
    }

    public boolean isShownTo(Player player) {
        return viewers.contains(player.getUniqueId());
    }
}
