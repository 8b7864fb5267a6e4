// Stand-in for Paper's org.bukkit.event.player.PlayerJoinEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerJoinEvent extends PlayerEvent {

    /**
     * Drops joinMessage, which Paper's event keeps for getJoinMessage.
     */
    public PlayerJoinEvent(Player playerJoined, String joinMessage) {
        super(playerJoined);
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
