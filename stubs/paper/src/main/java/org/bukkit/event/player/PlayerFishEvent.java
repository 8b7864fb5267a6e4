// Stand-in for Paper's org.bukkit.event.player.PlayerFishEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {

    private final Entity entity;
    private final State state;
    private boolean cancelled;

    /**
     * Keeps entity without a getter and drops hook and hand; Paper returns them from getCaught,
     * getHook, getHand.
     */
    public PlayerFishEvent(Player player, Entity entity, FishHook hookEntity, EquipmentSlot hand, State state) {
        super(player);
        this.entity = entity;
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public enum State {
        CAUGHT_FISH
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
