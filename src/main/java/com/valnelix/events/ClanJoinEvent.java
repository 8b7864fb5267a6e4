/*
 * Carries the clan and the id of the player who joined it to Bukkit listeners; both are fixed at
 * construction.
 */
package com.valnelix.events;

import com.valnelix.models.Clan;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A player has joined a clan and is already listed as a member.
 */
public class ClanJoinEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final Clan clan;
    /**
     * Held as a UUID rather than a Player, so no online player object is needed.
     */
    private final UUID playerId;

    public ClanJoinEvent(Clan clan, UUID playerId) {
        this.clan = clan;
        this.playerId = playerId;
    }

    public Clan getClan() {
        return clan;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
