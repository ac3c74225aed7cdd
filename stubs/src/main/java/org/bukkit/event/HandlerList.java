// Stand-in for Paper's org.bukkit.event.HandlerList (Paper 1.21 API): one registry for every event type, for building and testing without a Paper server.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * One static list backs every instance, so any event's handler list holds all listeners of all
 * event types; Bukkit keeps one list per event.
 */
public class HandlerList {
    private static final List<RegisteredListener> LISTENERS = new CopyOnWriteArrayList<>();

    public void register(RegisteredListener listener) {
        LISTENERS.add(listener);
        LISTENERS.sort(Comparator.comparing(RegisteredListener::getPriority));
    }

    public RegisteredListener[] getRegisteredListeners() {
        return LISTENERS.toArray(new RegisteredListener[0]);
    }

    public static ArrayList<RegisteredListener> getRegisteredListeners(Plugin plugin) {
        ArrayList<RegisteredListener> list = new ArrayList<>();
        for (RegisteredListener l : LISTENERS) if (l.getPlugin() == plugin) list.add(l);
        return list;
    }

    public static void unregisterAll() {
        LISTENERS.clear();
    }

    public static void unregisterAll(Plugin plugin) {
        LISTENERS.removeIf(l -> l.getPlugin() == plugin);
    }
}
