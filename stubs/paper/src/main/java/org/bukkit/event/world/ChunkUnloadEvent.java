// Stand-in for Paper's org.bukkit.event.world.ChunkUnloadEvent (nothing fires it here; a plugin handler takes it).
package org.bukkit.event.world;

import org.bukkit.event.HandlerList;

public class ChunkUnloadEvent extends ChunkEvent {

    private static final HandlerList HANDLER_LIST = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
