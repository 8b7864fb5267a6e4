// Stand-in for Paper's org.bukkit.event.entity.EntityTransformEvent (nothing fires it here; a plugin handler takes it).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityTransformEvent extends EntityEvent implements Cancellable {

    private boolean cancelled;

    /**
     * Takes only the original entity; Paper's constructor also takes the converted entities and a
     * transform reason.
     */
    public EntityTransformEvent(Entity original) {
        super(original);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    private static final HandlerList HANDLER_LIST = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
