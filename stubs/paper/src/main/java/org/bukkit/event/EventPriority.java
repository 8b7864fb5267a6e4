// Stand-in for Paper's org.bukkit.event.EventPriority (handlers run in declaration order).
package org.bukkit.event;

public enum EventPriority {
    LOWEST,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
