// Stand-in for Paper's org.bukkit.event.entity.EntityTransformEvent.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityTransformEvent extends EntityEvent implements Cancellable {

    private final List<Entity> convertedList;
    private final TransformReason transformReason;
    private boolean cancelled;

    public EntityTransformEvent(Entity original, List<Entity> convertedList, TransformReason transformReason) {
        super(original);
        this.convertedList = convertedList;
        this.transformReason = transformReason;
    }

    public Entity getTransformedEntity() {
        return convertedList.isEmpty() ? null : convertedList.get(0);
    }

    public List<Entity> getTransformedEntities() {
        return convertedList;
    }

    public TransformReason getTransformReason() {
        return transformReason;
    }

    public enum TransformReason {
        CURED,
        FROZEN,
        INFECTION,
        DROWNED,
        SHEARED,
        LIGHTNING,
        SPLIT,
        PIGLIN_ZOMBIFIED,
        METAMORPHOSIS,
        UNKNOWN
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
