// Stand-in for Paper's org.bukkit.event.Event (Paper 1.21 API), for building and testing without a Paper server.
package org.bukkit.event;

public abstract class Event {
    private static final HandlerList HANDLERS = new HandlerList();

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
