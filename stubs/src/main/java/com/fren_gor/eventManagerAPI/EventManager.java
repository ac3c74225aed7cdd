// Stand-in for fren_gor's EventManagerAPI EventManager (bundled with UltimateAdvancementAPI 2.7.1), for building and testing without the real plug-in.
package com.fren_gor.eventManagerAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;

public final class EventManager {
    private final Plugin plugin;
    private final List<Handler<?>> handlers = new ArrayList<>();

    public EventManager(Plugin plugin) {
        this.plugin = plugin;
    }

    public <E extends Event> void register(Object listener, Class<E> event, Consumer<E> consumer) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin " + plugin.getName() + " is not enabled");
        handlers.add(new Handler<>(listener, event, consumer));
    }

    /**
     * Handlers run only when this is called directly. The library's EventManager hooks them into
     * Bukkit so fired events reach them.
     */
    public void callEvent(Event event) {
        for (Handler<?> handler : List.copyOf(handlers)) {
            try {
                handler.accept(event);
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.listener(), e);
            }
        }
    }

    private record Handler<E extends Event>(Object listener, Class<E> type, Consumer<E> action) {
        void accept(Event event) {
            if (type.isInstance(event)) action.accept(type.cast(event));
        }
    }
}
