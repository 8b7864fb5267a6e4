package com.valnelix.events;

import com.valnelix.models.Clan;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A player has been kicked from a clan and is no longer listed as a member.
 */
public class ClanKickEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final Clan clan;
    private final UUID playerId;

    public ClanKickEvent(Clan clan, UUID playerId) {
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
