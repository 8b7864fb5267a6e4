// Stand-in for Paper's org.bukkit.event.HandlerList: marks the event classes that own a handler list
// (the stand-in server's PluginManager keeps the handlers themselves).
package org.bukkit.event;

public class HandlerList {

    public HandlerList() {
    }
}
