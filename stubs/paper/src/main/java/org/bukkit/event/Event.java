// Stand-in for Paper's org.bukkit.event.Event.
package org.bukkit.event;

public abstract class Event {

    private String name;

    public Event() {
        this(false);
    }

    /**
     * The async flag is dropped, whereas Bukkit stores it and reports it from isAsynchronous.
     */
    public Event(boolean isAsync) {
    }

    public String getEventName() {
        if (name == null) {
            name = getClass().getSimpleName();
        }
        return name;
    }

    public abstract HandlerList getHandlers();

    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
