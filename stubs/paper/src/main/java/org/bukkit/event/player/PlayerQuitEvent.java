// Stand-in for Paper's org.bukkit.event.player.PlayerQuitEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerQuitEvent extends PlayerEvent {

    /**
     * Drops quitMessage, which Paper's event keeps for getQuitMessage.
     */
    public PlayerQuitEvent(Player who, String quitMessage) {
        super(who);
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
