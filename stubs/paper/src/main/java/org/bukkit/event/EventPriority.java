// Stand-in for Paper's org.bukkit.event.EventPriority (handlers run in declaration order).
package org.bukkit.event;

public enum EventPriority {
    LOWEST(0),
    NORMAL(2),
    HIGH(3),
    HIGHEST(4),
    MONITOR(5);

    private final int slot;

    EventPriority(int slot) {
        this.slot = slot;
    }
}
